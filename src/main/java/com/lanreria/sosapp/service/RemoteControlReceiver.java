/*
 * Handles media-button broadcasts while Config says the feature is enabled, and acts differently
 * depending on whether the keyguard is showing. When locked, it counts presses in Config, resets
 * the count 5 s after the first press, and vibrates on the third. When unlocked, the first press
 * records a time and tells MyService to schedule its SOS. Each press then re-arms an 800 ms timer
 * whose expiry sends the reset that cancels the SOS.
 */
package com.lanreria.sosapp.service;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.utils.DeviceUtils;

public class RemoteControlReceiver extends BroadcastReceiver {
	public static final long TIMEOUT = 5000;
	/**
	 * Static because a new receiver instance handles each broadcast; one shared handler lets a
	 * later press cancel runnables posted by an earlier one.
	 */
	private static Handler mHandler;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e("RemoteControl", "OnReceive");
		if (Config.isEnabled(context)) {
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			final boolean locked = km.inKeyguardRestrictedInputMode();
			if (mHandler == null) {
				mHandler = new Handler();
			}
			if (locked) {
				int numPress = Config.getNumberKeyPress(context);
				// Example: presses store 1 and then 2, and the third finds 2, so it zeroes the
				// count, vibrates and cancels the 5 s reset.
				if (numPress == 2) {
					Config.setNumberKeyPress(context, 0);
					DeviceUtils.makeThreeVibrate(context);
					mHandler.removeCallbacksAndMessages(null);
				} else {
					if (numPress == 0) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								Config.setNumberKeyPress(context, 0);
							}
						}, TIMEOUT);
					}
					numPress++;
					Config.setNumberKeyPress(context, numPress);
				}

			} else {
				// A zero time means no SOS is pending, so only the first press of a burst starts
				// MyService's 5 s countdown.
				if (Config.getTimeVolumnButtonPress(context) == 0) {
					Config.setTimeVolumnButtonPress(context, System.currentTimeMillis());
					context.startService(new Intent(context, MyService.class)
							.setAction(MyService.ACTION_VOLUMN_BUTTON_PRESS));
				}
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						context.startService(new Intent(context, MyService.class)
								.setAction(MyService.ACTION_RESET_VOLUMN_BUTTON_PRESS));
					}
				}, 800);
			}
		}
	}

}
