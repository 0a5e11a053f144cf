/*
 * Runs as a started, sticky service that turns user gestures into an SOS: it sends SMS to stored
 * contacts and tracks location. A volume-press broadcast schedules doYourAction after 5 s, and a
 * reset cancels it. ScreenReceiver counts screen-on events and fires the same action. Each better
 * fix is cached and handed to LocationIntentService. Tracking stops after 72 hours, or on
 * ACTION_STOP, which also asks the server to clear stored locations. Config holds the shared
 * flags, counters and times that this service, RemoteControlReceiver and LocationIntentService
 * read and write.
 */
package com.lanreria.sosapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.api.ServerApi;
import com.lanreria.sosapp.location.AndroidLocationObserver;
import com.lanreria.sosapp.location.Connection;
import com.lanreria.sosapp.model.BaseInfo;
import com.lanreria.sosapp.model.LocationInfo;
import com.lanreria.sosapp.utils.BaseTask;
import com.lanreria.sosapp.utils.DeviceUtils;
import com.lanreria.sosapp.utils.LOG;
import com.lanreria.sosapp.utils.PhoneUtils;
import com.lanreria.sosapp.utils.TaskCallBack;
import com.sylevan.savemepro.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyService extends Service {
	public static final String ACTION_TOGGLE_SERVICE = "action_service_enable";
	public static final String ACTION_VOLUMN_BUTTON_PRESS = "action_volumn_button_press";
	public static final String ACTION_RESET_VOLUMN_BUTTON_PRESS = "action_reset_volumn_button_press";
	public static final String ACTION_STOP = "action_stop";
	/**
	 * Both handlers post to the looper of the thread that builds the service, so their runnables
	 * run there.
	 */
	private Handler mHandler = new Handler(); // use for volumn button press
	private Handler mAnotherHandler = new Handler(); // use for clearing the
														// screen-on count
	private Connection.LocationConnection mConnection;
	private BroadcastReceiver mScreenReceiver;

	public static void stopService(Context c) {
		c.startService(new Intent(c, MyService.class).setAction(ACTION_STOP));
	}

	public static void startService(Context c, String action) {
		c.startService(new Intent(c, MyService.class).setAction(action));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which skips the actions and falls through to
		// the tracking check below.
		if (intent != null) {
			if (intent.getAction() != null) {
				if (intent.getAction().equals(ACTION_VOLUMN_BUTTON_PRESS)) {
					// RemoteControlReceiver sends a reset 800 ms after the last press, and the
					// reset removes this runnable. The SOS therefore fires only if presses keep
					// arriving less than 800 ms apart for the full 5 s.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							DeviceUtils.makeThreeVibrate(MyService.this);
							doYourAction(getApplicationContext());
							Config.setTimeVolumnButtonPress(MyService.this, 0);
						}
					}, 5000);
				} else if (intent.getAction().equals(ACTION_RESET_VOLUMN_BUTTON_PRESS)) {
					mHandler.removeCallbacksAndMessages(null);
					Config.setTimeVolumnButtonPress(MyService.this, 0);
				} else if (intent.getAction().equals(ACTION_STOP)) {
					mAnotherHandler.removeCallbacksAndMessages(null);
					Config.toggleLocationService(MyService.this, false);
					// Overwrites the cached latest location with a fixed coordinate pair before
					// the server history is cleared.
					Config.saveLastestLocation(MyService.this, 28.915952, -94.542198);
					ClearChildLocations(MyService.this);
					if (mConnection != null) {
						mConnection.stop();
					}
					Log.e("MyService", "stop location service");
				}
			}
		}

		// Resumes tracking after a sticky restart when Config still says it is on. Once
		// ACTION_STOP has turned the flag off, this does nothing.
		if (Config.isLocationServiceEnable(MyService.this) && mConnection == null) {
			startLocationService(this);
			Log.e("MyService", "start location service");
		}

		// Called on every start, but the null check in registerScreenChange registers the receiver
		// only once.
		registerScreenChange();
		return START_STICKY;
	}

	void registerScreenChange() {
		if (mScreenReceiver == null) {
			mScreenReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(mScreenReceiver, filter);
		}
	}

	void unregisterScreenChange() {
		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
		}
	}

	private void startLocationService(Context c) {
		// Stops any previous observer so that only one feeds handleLocationChange at a time.
		if (mConnection != null) {
			mConnection.stop();
		}
		mConnection = new AndroidLocationObserver(this) {

			@Override
			public void onLocationChanged(Location location) {
				LOG.e("MyService",
						"android location observer - location changed lat " + location.getLatitude() + " lon "
								+ location.getLongitude());
				handleLocationChange(location);
			}
		};

		mConnection.start();
	}

	private void handleLocationChange(Location loc) {
		Log.e("Myservice", "handle location change");
		// Only fixes that Config judges better are cached and uploaded; the rest are dropped.
		if (Config.isBetterLocation(MyService.this, loc)) {
			Config.saveLastestLocation(MyService.this, loc.getLatitude(), loc.getLongitude());
			Intent in = new Intent(MyService.this, LocationIntentService.class);
			LocationInfo info = new LocationInfo(loc.getLatitude(), loc.getLongitude(), String.valueOf(System
					.currentTimeMillis()));
			in.putExtra(getString(R.string.extra), info);
			startService(in);

		}
		// stop tracking 72 hours after it was started
		if (System.currentTimeMillis() - Config.getTimeStartLocation(MyService.this) > 259200000L && mConnection != null) {
			mConnection.stop();
			Config.toggleLocationService(MyService.this, false);
			Log.e("Myservice", "stop service");
		}
	}

	/**
	 * Asks the server, on a background task with the ServerApi timeout, to delete the child's
	 * locations. It uses the normalized child phone, and both callbacks ignore the outcome.
	 */
	private void ClearChildLocations(final Context c) {
		BaseTask.SimpleTask<Void, BaseInfo> clear_task = new BaseTask.SimpleTask<Void, BaseInfo>(c) {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected BaseInfo doInBackground(Void... params) {
				ServerApi api = ServerApi.getInstance(getContext());
				String child_phone = Config.getChildPhone(c);
				BaseInfo result = null;
				try {
					result = api.clearLocations(PhoneUtils.normalizePhoneNumber(MyService.this.getApplicationContext(), child_phone));

				} catch (IOException e) {
					e.printStackTrace();
				}

				return result;
			}
		};
		TaskCallBack.SimplestTaskCallback<BaseInfo> clear_task_callback = new TaskCallBack.SimplestTaskCallback<BaseInfo>() {

			@Override
			public void onSuccess(BaseInfo result) {
			}

			@Override
			public void onFail(Throwable exception) {
			}
		};
		clear_task.excuteWithTimeout(clear_task_callback, ServerApi.TIME_OUT);
	}

	void sendSosMsgToParent(Context c) {
		String msg = Config.getSosContent(c) + c.getString(R.string._sent_from_savemepro_desc);
		if (TextUtils.isEmpty(msg)) {
			Toast.makeText(c, R.string.please_config_sos_message, Toast.LENGTH_LONG).show();
		} else {
			String data = Config.getJsonData(this);
			if (data != null) {
				try {
					JSONArray array = new JSONArray(data);
					// Expects a JSON array of objects with a "phone" field. An exception on one
					// entry ends the loop, so later contacts get no SMS.
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						String number = item.getString("phone");
						PhoneUtils.sendSms(c, number, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * The enable flag and start time are written before the observer starts, so a sticky restart
	 * resumes tracking and the 72-hour limit counts from this call.
	 */
	private void doYourAction(Context c) {
		Config.toggleLocationService(c, true);
		Config.setTimeStartLocation(c);
		sendSosMsgToParent(c);
		startLocationService(c);
		enableButtonStopService(MyService.this);
	}

	private void enableButtonStopService(Context c) {
		// Tells listeners of ACTION_TOGGLE_SERVICE that tracking is active.
		c.sendBroadcast(new Intent(ACTION_TOGGLE_SERVICE));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterScreenChange();
		if (mConnection != null) {
			mConnection.stop();
			mConnection = null;
		}
	}

	/**
	 * Every screen event restarts a 1.5 s timer that clears the count, and only screen-on events
	 * raise it. Example: on(1), off, on(2), off, on(3), then the next event fires the SOS, as long
	 * as no gap reaches 1.5 s.
	 */
	private class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			boolean screenOn = intent.getAction().equals(Intent.ACTION_SCREEN_ON);
			int screenOnCount = Config.getNumberScreenOn(context);
			Log.e("MyService", "Screen on " + screenOn + " coount " + screenOnCount);
			// Compared before this event is counted, so the trigger is the event after the third
			// screen-on, whether it is on or off.
			if (screenOnCount == 3) {
				DeviceUtils.makeThreeVibrate(context);
				doYourAction(context);
				Config.clearNumberScreenOn(context);
			} else {
				if (screenOn) {
					screenOnCount++;
					Config.setNumberScreenOn(context, screenOnCount);
				}
			}
			mAnotherHandler.removeCallbacksAndMessages(null);
			mAnotherHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.e("MyService", "clear number screen on ");
					Config.clearNumberScreenOn(context);
				}
			}, 1500);
		}

	}
}
