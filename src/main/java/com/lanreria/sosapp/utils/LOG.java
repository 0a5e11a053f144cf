/*
 * Logs at error level through android.util.Log, formatting the message with String.format; two
 * overloads use the fixed tag "Error".
 */
package com.lanreria.sosapp.utils;

import android.util.Log;

public class LOG{
	public static void e(String tag, String schema,
            Object... objects) {
		Log.e(tag, String.format(schema, objects));
	}

	public static void e(Object... objects) {
		Log.e("Error", String.format("%s", objects));
	}

	public static void e(String schema, Object... objects) {
		Log.e("Error", String.format(schema, objects));
	}
}
