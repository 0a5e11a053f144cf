package com.lanreria.sosapp.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Listens to GPS and network fixes from the platform LocationManager. Subclasses override
 * onLocationChanged to handle each fix.
 */
public class AndroidLocationObserver implements Connection.LocationConnection,
		LocationListener {
	private Context mContext;
	private LocationManager mLocationManager;

	public AndroidLocationObserver(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Must be called on a thread with a Looper; fixes arrive on that thread.
	 */
	@Override
	public void start() {
		// Every fix is delivered, with no minimum time or distance
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, this);
		mLocationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}

	@Override
	public void stop() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
