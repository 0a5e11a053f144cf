/*
 * Drives the child-side SOS through the broadcasts and location fixes a device would deliver and
 * checks what leaves the app: vibration, toasts, SMS, location listeners and uploads to the
 * server. Each test gets the same message and two contacts from setUp. After every event, TestHost
 * hands the recorded service intents to their services, because Robolectric only records them.
 * Delays in the app run on simulated time moved forward with the main looper's idleFor.
 */
package com.lanreria.sosapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.View;

import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.TestHost;
import com.lanreria.sosapp.api.ServerApi;
import com.lanreria.sosapp.model.ChildLocations;
import com.lanreria.sosapp.ui.ChildManageActivity;
import com.lanreria.sosapp.utils.PrefUtils;
import com.sylevan.savemepro.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SosTest {
	/**
	 * A new host is built for every test in setUp.
	 */
	private TestHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new TestHost();
		// Cleared so a message from an earlier test cannot satisfy or break the checks below.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		Config.setSosContent(mHost.app, "Help!");
		// Two contacts stored as the JSON text the app reads. The shadow keeps only the last SMS,
		// so the checks see the one sent to the second contact, with +1 added in front.
		Config.setJsonData(mHost.app, "[{\"name\":\"Mom\",\"phone\":\"5550100111\"},{\"name\":\"Dad\",\"phone\":\"5550100122\"}]");
	}

	/**
	 * Records only single-part sends; null when nothing was sent.
	 */
	private ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/**
	 * The vibrator shadow's recorded milliseconds, 0 until a vibration is requested.
	 */
	private long vibrated() {
		return shadowOf((Vibrator) mHost.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/**
	 * A volume press reaches the app as this broadcast. Idling runs its receivers, and then any
	 * service they started is run.
	 */
	private void pressVolume() {
		mHost.app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		mHost.runStartedServices();
	}

	private void assertSosFired(ChildManageActivity panel) {
		// A fired SOS means 200 ms of vibration, two toasts, the SMS with the app's suffix,
		// tracking switched on with a location listener registered, and the stop button visible on
		// the panel.
		assertEquals(200, vibrated());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("+15550100122", lastSms().getDestinationAddress());
		assertEquals("Help!" + mHost.app.getString(R.string._sent_from_savemepro_desc), lastSms().getText());
		assertTrue(Config.isLocationServiceEnable(mHost.app));
		LocationManager lm = (LocationManager) mHost.app.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_stop_emergency).getVisibility());
	}

	@Test
	public void volumePressesFor5SecondsFireSos() {
		// Saved first, so the panel is built as for a registered child.
		Config.setChildPhone(mHost.app, "5550102001");
		ChildManageActivity panel = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		// Before any SOS the stop button is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.btn_stop_emergency).getVisibility());

		// presses 900 ms apart let the reset run: no SOS
		for (int i = 0; i < 7; i++) {
			// Seven presses 900 ms apart span about 6.3 s, longer than 5 s, yet none fires because
			// each gap lets the count reset.
			pressVolume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
			mHost.runStartedServices();
		}
		assertNull(lastSms());

		// Eleven presses 500 ms apart cover 5.5 s with no gap long enough to reset, which fires
		// the SOS.
		for (int i = 0; i < 11; i++) {
			pressVolume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertSosFired(panel);
	}

	@Test
	public void aMessageLongerThanOneSmsGoesInParts() {
		// Ten copies of a 20-character sentence make 200 characters before the suffix, more than
		// the 160 of one GSM text, so the message goes out as a multipart send.
		Config.setSosContent(mHost.app, String.join("", Collections.nCopies(10, "Help me, I am lost. ")));
		for (int i = 0; i < 11; i++) {
			pressVolume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// Multipart sends are recorded apart from lastSms.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+15550100122", sms.getDestinationAddress());
		// Joining the parts gives back the whole text, so splitting loses nothing.
		assertEquals(Config.getSosContent(mHost.app) + mHost.app.getString(R.string._sent_from_savemepro_desc),
				String.join("", sms.getParts()));
	}

	@Test
	public void lockedScreenVibratesOnTheThirdPressWithin5Seconds() {
		// Makes KeyguardManager report a locked screen.
		shadowOf((KeyguardManager) mHost.app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		pressVolume();
		pressVolume();
		// Two presses, then a 5.1 s pause, so those two presses fall outside the 5 s window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		pressVolume();
		pressVolume();
		// After the pause the fourth press is only the second one inside the window, so there is
		// no vibration yet; the fifth press is the third and vibrates.
		assertEquals(0, vibrated());
		pressVolume();
		assertEquals(200, vibrated());
		// After vibrating, the press count is back to 0, and runStartedServices never built
		// MyService on this path.
		assertEquals(0, Config.getNumberKeyPress(mHost.app));
		assertNull(mHost.myService);
	}

	@Test
	public void screenOnOffBurstFiresSos() {
		Config.setChildPhone(mHost.app, "5550102002");
		ChildManageActivity panel = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		// switching SOS off and on starts the service, which listens to the screen
		panel.findViewById(R.id.cb_enable).performClick();
		// The first click turns SOS off and this one turns it on again, which queues a start
		// intent for MyService.
		panel.findViewById(R.id.cb_enable).performClick();
		// Creates MyService from the queued intents, so its screen receiver is registered before
		// the burst.
		mHost.runStartedServices();

		String[] burst = { Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON,
				Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF };
		// a pause of over 1.5 s clears the count
		for (int i = 0; i < 5; i++) {
			// Events 0 to 2 are each followed by 500 ms and events 3 and 4 by 1600 ms, so the
			// count is cleared twice and nothing fires.
			mHost.app.sendBroadcast(new Intent(burst[i]));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i >= 3 ? 1600 : 500));
		}
		assertNull(lastSms());
		// All six screen events 500 ms apart, with no pause over 1.5 s, fire the SOS.
		for (String action : burst) {
			mHost.app.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertSosFired(panel);
	}

	/**
	 * Feeds a GPS fix to the LocationManager's listeners, runs the main looper, then runs any
	 * service intent this caused.
	 */
	private void fix(double lat, double lng) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) mHost.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();
		mHost.runStartedServices();
	}

	@Test
	public void fixesFartherThan25MetresAreUploadedUntil72Hours() throws Exception {
		// The parent account is created with this child first, so the server accepts uploads for
		// the child.
		Config.setChildPhone(mHost.app, "5550102003");
		final ServerApi api = ServerApi.getInstance(mHost.app);
		api.createAccount("5550102003", "5550100111", "Mom", null);
		// Tracking is switched on and its start time set to now before the service starts.
		Config.toggleLocationService(mHost.app, true);
		Config.setTimeStartLocation(mHost.app);
		MyService.startService(mHost.app, null);
		mHost.runStartedServices();

		fix(40.7128, -74.0060);
		// Uploads run on other threads, so the test polls the server instead of checking at once.
		mHost.waitFor(() -> ((ChildLocations) api.getLocationOfChild("15550102003")).getLocations().size() == 1);
		// About 11 m is under the 25 m threshold, so this fix is not uploaded. The next fix is
		// more than 25 m from both earlier ones and goes up.
		fix(40.7129, -74.0060); // about 11 m away
		fix(40.7138, -74.0060); // about 111 m away
		mHost.waitFor(() -> ((ChildLocations) api.getLocationOfChild("15550102003")).getLocations().size() == 2);
		// A short wait gives any wrongly queued upload time to arrive before the count is checked
		// again.
		Thread.sleep(300);
		assertEquals(2, ((ChildLocations) api.getLocationOfChild("15550102003")).getLocations().size());

		// 72 hours after SOS the fix still goes up, then tracking ends
		PrefUtils.setLongPreference(mHost.app, "PREF_TIME_START_LOC", System.currentTimeMillis() - 73 * 3600 * 1000L);
		// Moving the stored start time 73 hours back (262,800,000 ms) puts it past the 72-hour
		// limit, so this fix is the last one tracked.
		fix(40.7238, -74.0060);
		// Tracking ends with the flag off and no location listener left registered.
		assertFalse(Config.isLocationServiceEnable(mHost.app));
		LocationManager lm = (LocationManager) mHost.app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void stopAfterTwoTriggersClearsTheLocationsAndEndsTracking() throws Exception {
		Config.setChildPhone(mHost.app, "5550102004");
		final ServerApi api = ServerApi.getInstance(mHost.app);
		api.createAccount("5550102004", "5550100111", "Mom", null);
		// A location is stored before the SOS, so its removal by stop can be seen.
		api.addChildLocation("5550102004", 40.7, -74.0, "2026-12-16T10:00:00");
		ChildManageActivity panel = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		// SOS fires twice while tracking is on
		for (int i = 0; i < 22; i++) {
			// Twenty-two presses 500 ms apart make two runs of eleven, enough to fire the SOS
			// twice.
			pressVolume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		View stop = panel.findViewById(R.id.btn_stop_emergency);
		assertEquals(View.VISIBLE, stop.getVisibility());

		// Stop turns tracking off, and the service run clears the server's locations on another
		// thread, hence the polling below.
		stop.performClick();
		mHost.runStartedServices();
		assertFalse(Config.isLocationServiceEnable(mHost.app));
		mHost.waitFor(() -> ((ChildLocations) api.getLocationOfChild("15550102004")).getLocations().isEmpty());
		// After one second of simulated time the stop button is GONE, not just INVISIBLE as before
		// the first SOS.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, stop.getVisibility());

		// A fix after stopping is not uploaded, so the list is still empty after the wait.
		fix(40.8, -74.0);
		Thread.sleep(300);
		assertTrue(((ChildLocations) api.getLocationOfChild("15550102004")).getLocations().isEmpty());
	}
}
