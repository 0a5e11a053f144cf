/*
 * Small device helpers: vibration patterns through the Vibrator service and a screen-state check
 * through PowerManager.
 */
package com.lanreria.sosapp.utils;

import android.content.Context;
import android.os.PowerManager;
import android.os.Vibrator;

public class DeviceUtils {
	public static void makeVibrate(Context context) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(200);
	}

	/**
	 * Blocks the calling thread for about 400 ms; each sleep matches the 200 ms buzz, so the three
	 * pulses run back to back.
	 */
	public static void makeThreeVibrate(Context context){
		Vibrator v =(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(200);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		v.vibrate(200);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		v.vibrate(200);
	}

	/**
	 * Returns true if the screen is on
	 */
	public static boolean isScreenOn(Context context) {
	    PowerManager powerManger = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    return powerManger.isScreenOn();
	}
}
