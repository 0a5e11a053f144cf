/*
 * Geographic helpers: straight-line distances in metres between two coordinate pairs via
 * Location.distanceBetween, and a readable address for a LocationInfo through the platform
 * Geocoder.
 */
package com.lanreria.sosapp.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.lanreria.sosapp.model.LocationInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {
	public static float getDistance(float lat1, float long1, float lat2,
			float long2) {
		// distanceBetween writes the distance into element 0; a one-element array asks for nothing
		// else.
		float[] result = new float[1];
		Location.distanceBetween(lat1, long1, lat2, long2, result);
		return result[0];
	}

	public static float getDistance(double lat1, double long1, double lat2,
			double long2) {
		float[] result = new float[1];
		Location.distanceBetween(lat1, long1, lat2, long2, result);
		LOG.e("LocationUtils", "distance " + result[0]);
		return result[0];
	}

	public static String getLocationAddress(Context context, LocationInfo info) {
		// Returned as is only if the Geocoder throws IOException; when it finds no address the
		// result is an empty string instead.
		String cityName = "Unknown";
		Geocoder gc = new Geocoder(context, Locale.getDefault());
		StringBuilder sb = new StringBuilder();

		try {
			List<Address> addresses = gc.getFromLocation(info.getCoordinate().latitude,
					info.getCoordinate().longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				// Each address line is followed by ", " and the country name ends the string, e.g.
				// the lines "1 Main St" and "Springfield" give "1 Main St, Springfield, " followed
				// by the country.
				for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
					sb.append(address.getAddressLine(j)).append(", ");
				}
				sb.append(address.getCountryName());
			}
			cityName = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cityName;
	}
}
