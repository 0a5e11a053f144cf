/*
 * Drives ChildManageActivity and the screens it opens through their views: the launcher entries,
 * registration, the contact rows with swipe, the SOS message dialog and the enable button. Each
 * test starts from a new TestHost. A saved child number makes the panel open as for a registered
 * child, while with no number saved it starts ChildRegisterActivity.
 */
package com.lanreria.sosapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.SosApplication;
import com.lanreria.sosapp.TestHost;
import com.lanreria.sosapp.service.MyService;
import com.sylevan.savemepro.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChildPanelTest {
	/**
	 * A new host is built for every test in setUp.
	 */
	private TestHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new TestHost();
	}

	@Test
	public void bothLauncherEntriesOpenTheirScreens() {
		// Robolectric created the application class named in the manifest.
		assertTrue(mHost.app instanceof SosApplication);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(mHost.app.getPackageName());
		List<String> names = new ArrayList<String>();
		for (ResolveInfo info : mHost.app.getPackageManager().queryIntentActivities(launcher, 0)) {
			names.add(info.activityInfo.name);
		}
		// Exactly two launcher activities exist, the child panel and the parent login.
		assertEquals(2, names.size());
		assertTrue(names.contains(ChildManageActivity.class.getName()));
		assertTrue(names.contains(ParentLoginActivity.class.getName()));

		// first start of the child entry: the register screen opens on top of the panel
		Activity panel = Robolectric.buildActivity(ChildManageActivity.class, launcher).setup().get();
		// With no child number saved, the panel starts the register screen at once.
		assertEquals(ChildRegisterActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
		Activity login = Robolectric.buildActivity(ParentLoginActivity.class, launcher).setup().get();
		// The login screen stays open with its login button shown.
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.btn_login).isShown());
	}

	@Test
	public void registerKeepsTheScreenUntilANumberIsSaved() {
		ChildManageActivity panel = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		// Started for a result, so the panel later receives RESULT_OK or RESULT_CANCELED from it.
		ShadowActivity.IntentForResult request = shadowOf(panel).getNextStartedActivityForResult();
		ChildRegisterActivity register = Robolectric.buildActivity(ChildRegisterActivity.class, request.intent).setup().get();

		// A click with the phone field empty keeps the register screen open.
		register.findViewById(R.id.btn_reg).performClick();
		assertFalse(register.isFinishing());

		((EditText) register.findViewById(R.id.edt_phone)).setText("5550100123");
		register.findViewById(R.id.btn_reg).performClick();
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// The number is saved before the result goes back to the panel.
		assertEquals("5550100123", Config.getChildPhone(panel));
		// The result is delivered by hand with the same request intent; RESULT_OK keeps the panel
		// open.
		shadowOf(panel).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertFalse(panel.isFinishing());

		// backing out of the register screen closes the app
		ChildManageActivity again = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		// A second panel receives the first panel's request with RESULT_CANCELED, and that
		// finishes it.
		shadowOf(again).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(again.isFinishing());
	}

	@Test
	public void savedContactsShowAsSwipeRows() throws Exception {
		Config.setChildPhone(mHost.app, "5550100123");
		ChildManageActivity empty = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		// With no contacts saved, the empty text shows.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_text).getVisibility());

		// Two contacts, one with an empty last name and one with a last name. The row's main line
		// joins first and last name with a space.
		Config.setJsonData(mHost.app, "[{\"name\":\"Mom\",\"lastname\":\"\",\"phone\":\"5550100199\"},"
				+ "{\"name\":\"Dad\",\"lastname\":\"Smith\",\"phone\":\"5550100188\"}]");
		ChildManageActivity panel = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		final LinearLayout wrapper = (LinearLayout) panel.findViewById(R.id.wrapper);
		// The rows are added off the main thread, so the test waits until both are there.
		mHost.waitFor(() -> wrapper.getChildCount() == 2);
		assertFalse(panel.findViewById(R.id.empty_text).isShown());
		// Row 1 is the second contact. Child 0 of a SwipeLeftLayout is the delete button and child
		// 1 is the part that slides.
		SwipeLeftLayout row = (SwipeLeftLayout) wrapper.getChildAt(1);
		assertEquals(R.id.btn_del, row.getChildAt(0).getId());
		assertEquals("Dad Smith", ((TextView) row.findViewById(R.id.main)).getText().toString());
		assertEquals("5550100188", ((TextView) row.findViewById(R.id.secondary)).getText().toString());
		// no photo in the address book: the fallback picture shows
		mHost.waitFor(() -> shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable())
				.getCreatedFromResId() == R.drawable.ic_contact_picture_150);

		// a drag that the parent takes over ends in a cancel, and the row snaps back
		View slider = row.getChildAt(1);
		// A down at x 200 and a move to x 190 form a 10 px drag to the left, which moves the
		// slider by -10.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 190, 10, 0));
		assertEquals(-10, slider.getTranslationX(), 0);
		// A cancel lets the slider animate back to 0 within the 300 ms that follow.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 190, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, slider.getTranslationX(), 0);
	}

	@Test
	public void sosMessageDialogSavesOnOkAndKeepsOnCancel() {
		Config.setChildPhone(mHost.app, "5550100123");
		Config.setSosContent(mHost.app, "Help me");
		ChildManageActivity panel = Robolectric.buildActivity(ChildManageActivity.class).setup().get();

		panel.findViewById(R.id.btn_edit_msg).performClick();
		// The dialog opens filled with the current SOS message.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText content = (EditText) dialog.findViewById(R.id.edt_content);
		assertEquals("Help me", content.getText().toString());
		content.setText("Call me now");
		// Cancel drops the edited text, so the saved message stays "Help me".
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Help me", Config.getSosContent(panel));

		panel.findViewById(R.id.btn_edit_msg).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_content)).setText("Call me now");
		// OK saves the edited text.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Call me now", Config.getSosContent(panel));
	}

	@Test
	public void enableButtonFlipsTheStateAndStartsOrStopsTheService() {
		Config.setChildPhone(mHost.app, "5550100123");
		ChildManageActivity panel = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		View cb = panel.findViewById(R.id.cb_enable);
		// SOS starts enabled, shown by the selected state.
		assertTrue(cb.isSelected());
		// Cleared so the next reads see only the intents from the clicks below.
		shadowOf(mHost.app).clearStartedServices();

		cb.performClick();
		assertFalse(Config.isEnabled(panel));
		assertFalse(cb.isSelected());
		// Turning SOS off sends MyService an intent with ACTION_STOP.
		assertEquals(MyService.ACTION_STOP, shadowOf(mHost.app).getNextStartedService().getAction());

		cb.performClick();
		assertTrue(Config.isEnabled(panel));
		assertTrue(cb.isSelected());
		Intent start = shadowOf(mHost.app).getNextStartedService();
		assertEquals(MyService.class.getName(), start.getComponent().getClassName());
		// Turning SOS on sends MyService a plain start intent with no action.
		assertNull(start.getAction());
	}
}
