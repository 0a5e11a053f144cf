// Stand-in for the Play services camera move: holds the position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	private final CameraPosition mCameraPosition;

	CameraUpdate(CameraPosition position) {
		mCameraPosition = position;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
