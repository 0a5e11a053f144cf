// Stand-in for the Play services marker icon factory. The map fragment supplies the Context when attached.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
	private static Context sContext;

	private BitmapDescriptorFactory() {
	}

	/** Called by SupportMapFragment when it is attached. */
	public static void setContext(Context context) {
		sContext = context;
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, BitmapFactory.decodeResource(sContext.getResources(), resourceId));
	}
}
