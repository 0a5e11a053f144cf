/*
 * Covers the parent side: ParentLoginActivity checks a phone and access code against the server
 * and then starts MapActivity for one child, which lists that child's locations and marks them on
 * the map. Accounts are created directly through ServerApi, whose createAccount returns the access
 * code that login needs. Map checks read the GoogleMap from the map fragment, which keeps its
 * markers and last camera position, and pinAt turns a latitude into the icon of its marker. Tests
 * that reach the map call mHost.installPlayServices first, because without it the login screen
 * opens a download dialog.
 */
package com.lanreria.sosapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.TestHost;
import com.lanreria.sosapp.api.ServerApi;
import com.lanreria.sosapp.model.AccountInfo;
import com.sylevan.savemepro.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParentTest {
	private TestHost mHost;
	private ServerApi mApi;

	@Before
	public void setUp() throws Exception {
		mHost = new TestHost();
		mApi = ServerApi.getInstance(mHost.app);
	}

	/**
	 * Links child to parent on the server under the first name Mom and returns the access code the
	 * parent logs in with.
	 */
	private String account(String child, String parent) throws Exception {
		return ((AccountInfo) mApi.createAccount(child, parent, "Mom", null)).getAccessCode();
	}

	/**
	 * Builds the login screen and fills both fields without pressing login, so each test chooses
	 * when to click.
	 */
	private ParentLoginActivity login(String phone, String code) {
		ParentLoginActivity login = Robolectric.buildActivity(ParentLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
		((EditText) login.findViewById(R.id.edt_accesscode)).setText(code);
		return login;
	}

	@Test
	public void loginWithTheAccessCodeOpensTheMapAndIsRemembered() throws Exception {
		mHost.installPlayServices();
		String code = account("5550103001", "5550100301");
		// The wrong code is picked to differ from the real one: 000000, or 111111 if the real code
		// happens to be 000000.
		final ParentLoginActivity wrong = login("5550100301", code.equals("000000") ? "111111" : "000000");
		wrong.findViewById(R.id.btn_login).performClick();
		final TextView error = (TextView) wrong.findViewById(R.id.txt_error);
		// The check runs asynchronously and the error label stays empty until the reply arrives,
		// so the test waits for any text.
		mHost.waitFor(() -> error.getText().length() > 0);
		assertEquals(wrong.getString(R.string.wrong_access_code), error.getText().toString());

		final ParentLoginActivity login = login("5550100301", code);
		// Remember is ticked before login so the login persists, which the second start below
		// depends on.
		login.findViewById(R.id.cb_remember).performClick();
		login.findViewById(R.id.btn_login).performClick();
		mHost.waitFor(() -> login.isFinishing());
		Intent map = shadowOf(mHost.app).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map gets the child's number with a leading 1 in the extra named by R.string.extra1.
		assertEquals("15550103001", map.getStringExtra(login.getString(R.string.extra1)));

		// the next start goes straight to the map
		ParentLoginActivity again = Robolectric.buildActivity(ParentLoginActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(MapActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginNamesTheEmptyFieldAndHandlesSeveralOrNoChildren() throws Exception {
		mHost.installPlayServices();
		ParentLoginActivity login = login("", "");
		login.findViewById(R.id.btn_login).performClick();
		// The phone is checked before the code: with both empty the toast names the phone field,
		// and only once a phone is given does it name the access code.
		assertEquals(login.getString(R.string.please_enter_s, login.getString(R.string.parent_phone)), ShadowToast.getTextOfLatestToast());
		login = login("5550100302", "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.please_enter_s, login.getString(R.string.access_code)), ShadowToast.getTextOfLatestToast());

		account("5550103002", "5550100302");
		// Both children share one parent, and the chooser lists them in the order their accounts
		// were created, so position 1 is the second child.
		String code = account("5550103003", "5550100302");
		login = login("5550100302", code);
		login.findViewById(R.id.btn_login).performClick();
		mHost.waitFor(() -> ShadowAlertDialog.getLatestDialog().findViewById(R.id.listview) != null);
		ListView list = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("15550103003", shadowOf(login).getNextStartedActivity().getStringExtra(login.getString(R.string.extra1)));
		// Remember was not ticked, so no account is saved.
		assertNull(Config.getAccountInfo(login));

		code = account("5550103004", "5550100303");
		// Deleting the only child leaves the parent with a valid code but no child to open.
		mApi.deleteChild("5550103004", "5550100303");
		final ParentLoginActivity none = login("5550100303", code);
		none.findViewById(R.id.btn_login).performClick();
		// The wait matches the exact toast because earlier toasts in this test stay the latest
		// until the reply arrives; the screen then stays open.
		mHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().equals(none.getString(R.string.do_not_find_any_children_desc)));
		assertFalse(none.isFinishing());
	}

	@Test
	public void withoutPlayServicesTheInstallDialogOpensTheMarket() {
		// Play services are not installed here, so the availability check fails and the screen
		// opens the download dialog on start.
		ParentLoginActivity login = Robolectric.buildActivity(ParentLoginActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(login.getString(R.string.please_download_google_play_desc), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work runs on the main looper, and idling delivers the market intent before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.google.android.gms"), market.getData());
	}

	private static GoogleMap mapOf(MapActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Returns the icon resource of the one marker at this latitude, or 0 if there is none; a
	 * second marker there fails assertEquals(0, pin), since resource ids are never 0.
	 */
	private static int pinAt(GoogleMap map, double latitude) {
		int pin = 0;
		for (Marker marker : map.getMarkers()) {
			if (marker.getOptions().getPosition().latitude == latitude) {
				assertEquals(0, pin);
				pin = marker.getOptions().getIcon().getResourceId();
			}
		}
		return pin;
	}

	@Test
	public void mapListsTheLocationsAndSwapsPinsOnATap() throws Exception {
		account("5550103005", "5550100304");
		// Two locations are added through ServerApi, and the third is sent straight to the backend
		// with an address so that its row can show the address.
		mApi.addChildLocation("5550103005", 40.70, -74.00, "2026-12-16T10:00:00");
		mApi.addChildLocation("5550103005", 40.71, -74.01, "2026-12-16T11:00:00");
		// a location the backend knows the address of
		InputStream in = new URL("http://backend.example/api/addlocation?childnumber=15550103005&latitude=40.72"
				+ "&longtitude=-74.02&timerecorded=2026-12-16T12:00:00&address=1+Main+St").openStream();
		in.close();
		Intent intent = new Intent(mHost.app, MapActivity.class).putExtra(mHost.app.getString(R.string.extra1), "15550103005");
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// Waits until the asynchronous load has filled the list with all three locations.
		mHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// Rows run newest first, so row 0 is the 12:00 location, with its address as the main text
		// and its time as the secondary text.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1 Main St", ((TextView) row.findViewById(R.id.main)).getText().toString());
		assertEquals("2026-12-16T12:00:00", ((TextView) row.findViewById(R.id.secondary)).getText().toString());
		GoogleMap map = mapOf(activity);
		assertEquals(3, map.getMarkers().size());
		// The selected row, row 0 at the start, gets pin1, every other location gets pin3, and the
		// camera is centred on the selected one.
		assertEquals(R.drawable.ic_location_pin1, pinAt(map, 40.72));
		assertEquals(R.drawable.ic_location_pin3, pinAt(map, 40.70));
		// Marker 0 is the newest, added first; its icon carries a bitmap, and its title and
		// snippet repeat the row's text.
		assertNotNull(map.getMarkers().get(0).getOptions().getIcon().getBitmap());
		assertEquals("1 Main St", map.getMarkers().get(0).getOptions().getTitle());
		assertEquals("2026-12-16T12:00:00", map.getMarkers().get(0).getOptions().getSnippet());
		assertEquals(40.72, map.getCameraPosition().target.latitude, 1e-9);

		// Tapping row 2, the oldest at 40.70, recentres the camera and redraws the pins: there are
		// still three markers, pin1 moves to 40.70 and the rest turn pin3.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(40.70, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(3, map.getMarkers().size());
		assertEquals(R.drawable.ic_location_pin1, pinAt(map, 40.70));
		assertEquals(R.drawable.ic_location_pin3, pinAt(map, 40.72));
		assertEquals(R.drawable.ic_location_pin3, pinAt(map, 40.71));

		mApi.clearLocations("5550103005");
		// After the server's locations are cleared, a reload leaves no rows and no markers and
		// shows the empty text.
		shadowOf(activity).clickMenuItem(R.id.action_reload);
		mHost.waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(map.getMarkers().isEmpty());
		assertTrue(activity.findViewById(R.id.empty_text).isShown());

		// a reload with fewer rows starts again from row 0
		mApi.addChildLocation("5550103005", 40.80, -74.00, "2026-12-16T13:00:00");
		mApi.addChildLocation("5550103005", 40.81, -74.01, "2026-12-16T14:00:00");
		shadowOf(activity).clickMenuItem(R.id.action_reload);
		mHost.waitFor(() -> list.getAdapter().getCount() == 2);
		// Rows run newest first, so row 1 is the 13:00 location at 40.80.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(R.drawable.ic_location_pin1, pinAt(map, 40.80));
		assertEquals(R.drawable.ic_location_pin3, pinAt(map, 40.81));
	}

	@Test
	public void savedLoginWithSeveralChildrenOpensAChooserAndLogsOut() throws Exception {
		// A saved login with two child numbers; only the second child exists on the server, with
		// one location.
		Config.saveAccountInfo(mHost.app, "5550100305", "123456");
		Config.saveJsonNumbers(mHost.app, "[\"15550103006\",\"15550103007\"]");
		account("5550103007", "5550100305");
		mApi.addChildLocation("5550103007", 40.70, -74.00, "2026-12-16T10:00:00");
		// Built without a child extra, MapActivity opens a chooser over the saved numbers.
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		ListView choice = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(2, choice.getAdapter().getCount());
		// Picking position 1 loads the second child's single location.
		choice.performItemClick(null, 1, 1);
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		mHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// Logout clears the saved account, finishes the map and starts the login screen.
		shadowOf(activity).clickMenuItem(R.id.action_logout);
		assertNull(Config.getAccountInfo(activity));
		assertTrue(activity.isFinishing());
		assertEquals(ParentLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
