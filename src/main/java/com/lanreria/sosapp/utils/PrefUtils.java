/*
 * Typed get and set wrappers over the app's default SharedPreferences. Every getter returns the
 * given default when the context is null, and every setter then does nothing; clearPref has no
 * such check. Writes use commit(), so they are synchronous and finished when the method returns.
 */
package com.lanreria.sosapp.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {

	public static boolean getBooleanPreference(Context context, String key,
			boolean defaultValue) {
		// Reading a key that was stored with a different type makes SharedPreferences throw
		// ClassCastException.
		return context != null ? PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(key,
						defaultValue) : defaultValue;
	}

	public static void setBooleanPreference(Context context, String key,
			boolean newValue) {
		if (context != null)
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putBoolean(key, newValue).commit();
	}

	public static int getIntPreference(Context context, String key,
			int defaultValue) {
		return context == null ? defaultValue : PreferenceManager
				.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static void setIntPreference(Context context, String key,
			int newValue) {
		if (context != null)
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putInt(key, newValue).commit();
	}

	public static long getLongPreference(Context context, String key,
			long defaultValue) {
		return context == null ? defaultValue : PreferenceManager
				.getDefaultSharedPreferences(context)
				.getLong(key, defaultValue);
	}

	public static void setLongPreference(Context context, String key,
			long value) {
		if (context != null)
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putLong(key, value).commit();
	}

	/**
	 * Stored as float, so precision is lost: 0.1234567891 comes back as about 0.12345679.
	 */
	public static void setFloatPreference(Context context, String key,
			double value) {
		if (context != null)
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putFloat(key, (float) value).commit();
	}

	/**
	 * The default is narrowed to float in the same way, matching setFloatPreference.
	 */
	public static float getFloatPreference(Context context, String key,
			double value) {
		return context == null ? (float) value : PreferenceManager
				.getDefaultSharedPreferences(context).getFloat(key,
						(float) value);
	}

	public static String getStringPreference(Context context, String key,
			String defaultValue) {
		return context != null ? PreferenceManager
				.getDefaultSharedPreferences(context).getString(key,
						defaultValue) : defaultValue;
	}

	public static void setStringPreference(Context context, String key,
			String newValue) {
		if (context != null)
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(key, newValue).commit();
	}

	/**
	 * Unlike the other methods, this one needs a non-null context; removing a key that is not
	 * there has no effect.
	 */
	public static void clearPref(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(key).commit();
	}
}
