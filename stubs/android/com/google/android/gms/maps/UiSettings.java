// Stand-in for the Play services map UI settings: only keeps the flags.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean mZoomControlsEnabled = true;
	private boolean mMyLocationButtonEnabled = false;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}
}
