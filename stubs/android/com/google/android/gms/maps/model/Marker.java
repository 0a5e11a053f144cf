// Stand-in for a Play services map marker: keeps what it would show and can take itself off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mMapMarkers;
	private final LatLng mPosition;
	private final String mTitle;
	private final BitmapDescriptor mIcon;
	private final String mSnippet;

	/** Made by GoogleMap.addMarker; mapMarkers is the map's own marker list. */
	public Marker(List<Marker> mapMarkers, MarkerOptions options) {
		mMapMarkers = mapMarkers;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mIcon = options.getIcon();
		mSnippet = options.getSnippet();
	}

	public void remove() {
		mMapMarkers.remove(this);
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
