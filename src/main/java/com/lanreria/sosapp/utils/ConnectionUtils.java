package com.lanreria.sosapp.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ConnectionUtils {

	/**
	 * Any result other than SUCCESS, such as missing or out-of-date services, counts as not
	 * connected.
	 */
	public static boolean servicesConnected(Context context) {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// If Google Play services is available
		return (ConnectionResult.SUCCESS == resultCode);
	}
}
