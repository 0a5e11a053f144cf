// Stand-in for the Play services map: draws nothing, but keeps its markers and camera position for tests.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCameraPosition;

	GoogleMap() {
	}

	public void clear() {
		mMarkers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options);
		mMarkers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		mCameraPosition = update.getCameraPosition();
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** The markers now on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/** The position of the last camera move, or null before the first one. */
	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
