// Stand-in for a Play services map marker: keeps what it would show and can take itself off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mMapMarkers;
	private final MarkerOptions mOptions;

	/** Made by GoogleMap.addMarker; mapMarkers is the map's own marker list. */
	public Marker(List<Marker> mapMarkers, MarkerOptions options) {
		mMapMarkers = mapMarkers;
		mOptions = options;
	}

	public void remove() {
		mMapMarkers.remove(this);
	}

	/** The position, title, icon and snippet it shows. */
	public MarkerOptions getOptions() {
		return mOptions;
	}
}
