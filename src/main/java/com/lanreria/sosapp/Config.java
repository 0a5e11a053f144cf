/*
 * Names and wraps the app settings kept in shared preferences through PrefUtils, one key per
 * getter and setter pair, with each default chosen at read time. Besides plain flags and counters
 * it stores the last known location, a remembered phone and password, and raw JSON strings.
 * isBetterLocation compares a fresh fix against the stored location, and clearLoginInfo removes
 * the login keys together.
 */
package com.lanreria.sosapp;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.lanreria.sosapp.model.AccountInfo;
import com.lanreria.sosapp.model.LocationInfo;
import com.lanreria.sosapp.utils.LocationUtils;
import com.lanreria.sosapp.utils.PrefUtils;

public class Config {

	public static void toggleState(Context c, boolean enable) {
		PrefUtils.setBooleanPreference(c, "PREF_APP_STATE", enable);
	}

	/**
	 * Defaults to true, so the app counts as enabled until toggleState stores false.
	 */
	public static boolean isEnabled(Context c) {
		return PrefUtils.getBooleanPreference(c, "PREF_APP_STATE", true);
	}

	public static void setTimeVolumnButtonPress(Context c, long time) {
		PrefUtils.setLongPreference(c, "PREF_TIME_MEDIA_PRESSSS", time);
	}

	/**
	 * Returns 0 when no press time is stored, including after clearTimeVolumnButtonPress.
	 */
	public static long getTimeVolumnButtonPress(Context c) {
		return PrefUtils.getLongPreference(c, "PREF_TIME_MEDIA_PRESSSS", 0);
	}

	public static void clearTimeVolumnButtonPress(Context c) {
		PrefUtils.clearPref(c, "PREF_TIME_MEDIA_PRESSSS");
	}

	public static void setNumberKeyPress(Context c, int number) {
		PrefUtils.setIntPreference(c, "PREF_COUNT_NUMBER_PRESS", number);
	}

	public static int getNumberKeyPress(Context c) {
		return PrefUtils.getIntPreference(c, "PREF_COUNT_NUMBER_PRESS", 0);
	}

	public static void setJsonData(Context c, String json) {
		PrefUtils.setStringPreference(c, "PREF_JSON_DATA", json);
	}

	/**
	 * Returns null rather than an empty string when nothing is stored, so callers must check
	 * before parsing.
	 */
	public static String getJsonData(Context c) {
		return PrefUtils.getStringPreference(c, "PREF_JSON_DATA", null);
	}

	public static void setSosContent(Context c, String msg) {
		PrefUtils.setStringPreference(c, "PREF_SOS_MSG", msg);
	}

	/**
	 * Returns an empty string when no message has been set.
	 */
	public static String getSosContent(Context c) {
		return PrefUtils.getStringPreference(c, "PREF_SOS_MSG", "");
	}

	public static int getNumberScreenOn(Context c) {
		return PrefUtils.getIntPreference(c, "PREF_NUMBER_SCREEN_ON", 0);
	}

	public static void clearNumberScreenOn(Context c) {
		PrefUtils.clearPref(c, "PREF_NUMBER_SCREEN_ON");
	}

	public static void setNumberScreenOn(Context c, int num) {
		PrefUtils.setIntPreference(c, "PREF_NUMBER_SCREEN_ON", num);
	}

	public static boolean isLocationServiceEnable(Context c) {
		// Location tracking counts as off until toggleLocationService stores true.
		return PrefUtils.getBooleanPreference(c, "PREF_LOCATION_STATE", false);
	}

	public static void toggleLocationService(Context c, boolean state) {
		PrefUtils.setBooleanPreference(c, "PREF_LOCATION_STATE", state);
	}

	/**
	 * Latitude and longitude go under two separate keys; read them back together through
	 * getLastestLocation.
	 */
	public static void saveLastestLocation(Context c, double lat, double lng) {
		PrefUtils.setFloatPreference(c, "PREF_LAST_LAT", lat);
		PrefUtils.setFloatPreference(c, "PREF_LAST_LNG", lng);
	}

	public static void clearLastestLocation(Context c) {
		PrefUtils.clearPref(c, "PREF_LAST_LAT");
		PrefUtils.clearPref(c, "PREF_LAST_LNG");
	}

	/**
	 * Before any save or after clearLastestLocation both values fall back to 0.0, so the result is
	 * the point 0,0 rather than null.
	 */
	public static LocationInfo getLastestLocation(Context c) {
		double lat = PrefUtils.getFloatPreference(c, "PREF_LAST_LAT", 0.0);
		double lng = PrefUtils.getFloatPreference(c, "PREF_LAST_LNG", 0.0);
		return new LocationInfo(lat, lng, "");
	}

	/**
	 * True when the new fix lies farther than minDistance from the stored point, in whatever unit
	 * LocationUtils.getDistance returns. With no stored location the comparison is against 0,0, so
	 * a fix far from that point counts as better.
	 */
	public static boolean isBetterLocation(Context c, Location loc, float minDistance) {
		LocationInfo info = getLastestLocation(c);
		return LocationUtils.getDistance(loc.getLatitude(), loc.getLongitude(),
				info.getCoordinate().latitude, info.getCoordinate().longitude) > minDistance;
	}

	/**
	 * Uses a fixed threshold of 25.
	 */
	public static boolean isBetterLocation(Context c, Location loc) {
		return isBetterLocation(c, loc, 25);
	}

	public static void setChildPhone(Context c, String phone) {
		PrefUtils.setStringPreference(c, "PREF_CHILD_PHONE", phone);
	}

	public static String getChildPhone(Context c) {
		return PrefUtils.getStringPreference(c, "PREF_CHILD_PHONE", "");
	}

	public static void setPurchaseSuccessButNotUpdatedOnDB(Context c, boolean isSuccess) {
		PrefUtils.setBooleanPreference(c, "PREF_PURCHASE_BUT_NOT_ON_DB", isSuccess);
	}

	public static boolean getPurchaseSuccessButNotUpdatedOnDB(Context c) {
		return PrefUtils.getBooleanPreference(c, "PREF_PURCHASE_BUT_NOT_ON_DB", false);
	}

	/**
	 * Stores the current wall-clock time in milliseconds rather than a value passed in;
	 * getTimeStartLocation returns 0 if this was never called.
	 */
	public static void setTimeStartLocation(Context c) {
		PrefUtils.setLongPreference(c, "PREF_TIME_START_LOC", System.currentTimeMillis());
	}

	public static long getTimeStartLocation(Context c) {
		return PrefUtils.getLongPreference(c, "PREF_TIME_START_LOC", 0);
	}

	/**
	 * Writes both keys, which getAccountInfo needs non-empty; clearLoginInfo removes them with the
	 * saved number list.
	 */
	public static void saveAccountInfo(Context c, String mainPhone, String passWord) {
		PrefUtils.setStringPreference(c, "PREF_REMEMBER_ACCOUNT_USERNAME", mainPhone);
		PrefUtils.setStringPreference(c, "PREF_REMEMBER_ACCOUNT_PASSWORD", passWord);
	}

	// returns null unless both the phone and the password are saved
	public static AccountInfo getAccountInfo(Context c) {
		String phone = PrefUtils.getStringPreference(c, "PREF_REMEMBER_ACCOUNT_USERNAME",
				"");
		String pass = PrefUtils.getStringPreference(c, "PREF_REMEMBER_ACCOUNT_PASSWORD", "");
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pass)) {
			return new AccountInfo(true, pass, phone);
		}
		return null;
	}

	public static void saveJsonNumbers(Context c, String jsonNumbers) {
		PrefUtils.setStringPreference(c, "PREF_LIST_NUMBER", jsonNumbers);
	}

	/**
	 * Returns null when no list has been saved.
	 */
	public static String getJsonNumbers(Context c) {
		return PrefUtils.getStringPreference(c, "PREF_LIST_NUMBER", null);
	}

	/**
	 * Removes only the number list and the two account keys; all other settings survive.
	 */
	public static void clearLoginInfo(Context c) {
		PrefUtils.clearPref(c, "PREF_LIST_NUMBER");
		PrefUtils.clearPref(c, "PREF_REMEMBER_ACCOUNT_USERNAME");
		PrefUtils.clearPref(c, "PREF_REMEMBER_ACCOUNT_PASSWORD");
	}
}
