package com.lanreria.sosapp.model;

import java.util.List;

/**
 * The locations the server holds for one child.
 */
public class ChildLocations extends BaseInfo {
	private List<LocationInfo> mLocations;

	public ChildLocations(boolean success, List<LocationInfo> locations) {
		super(success);
		mLocations = locations;
	}

	public List<LocationInfo> getLocations() {
		return mLocations;
	}
}
