/*
 * Holds one child location as latitude, longitude, time and an optional address, and can be passed
 * between components as a Parcel. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order, the two doubles first and then the two strings, or a restored item
 * gets its values shifted.
 */
package com.lanreria.sosapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * One location of the child: coordinate, time and, once known, its address.
 */
public class LocationInfo implements Parcelable {
	private double mLat;
	private double mLng;
	private String mTime;
	private String mAddress;

	public LocationInfo(double lat, double lng, String time) {
		mLat = lat;
		mLng = lng;
		mTime = time;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. mAddress comes back null when it was never
	 * set.
	 */
	private LocationInfo(Parcel in) {
		mLat = in.readDouble();
		mLng = in.readDouble();
		mTime = in.readString();
		mAddress = in.readString();
	}

	/**
	 * Builds a new LatLng from the stored doubles on each call.
	 */
	public LatLng getCoordinate() {
		return new LatLng(mLat, mLng);
	}

	public String getTime() {
		return mTime;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(mLat);
		dest.writeDouble(mLng);
		dest.writeString(mTime);
		dest.writeString(mAddress);
	}

	/**
	 * Parcelable needs this static CREATOR field; the platform looks it up by name to rebuild
	 * items.
	 */
	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {

		@Override
		public LocationInfo createFromParcel(Parcel in) {
			return new LocationInfo(in);
		}

		@Override
		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};
}
