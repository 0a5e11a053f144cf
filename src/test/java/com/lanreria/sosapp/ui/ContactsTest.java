/*
 * Drives the child's contact panel, ChildManageActivity, through its add and remove flows and
 * checks each result in three places: the rows in the wrapper layout, the contact JSON kept by
 * Config, and the server state read back through ServerApi. Each test stores the child phone in
 * Config before the activity is built. Adds and removals finish asynchronously, so tests wait on
 * the wrapper's row count before they check sent SMS, saved JSON or toasts.
 */
package com.lanreria.sosapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.TestHost;
import com.lanreria.sosapp.api.ServerApi;
import com.lanreria.sosapp.model.AccountInfo;
import com.lanreria.sosapp.model.ChildrenInfo;
import com.lanreria.sosapp.service.MyService;
import com.sylevan.savemepro.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private TestHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new TestHost();
	}

	/**
	 * Shadow of the default SmsManager, which records the last text sent so tests can read its
	 * destination and body.
	 */
	private ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/**
	 * Stores the child's phone first, then runs the activity through its full lifecycle with
	 * setup(), so the panel starts with that child set.
	 */
	private ChildManageActivity openPanel(String child) {
		Config.setChildPhone(mHost.app, child);
		return Robolectric.buildActivity(ChildManageActivity.class).setup().get();
	}

	/**
	 * Clicks the add button and returns the newest dialog Robolectric recorded, which is the add
	 * dialog as long as no other dialog opened in between.
	 */
	private AlertDialog openAddDialog(ChildManageActivity panel) {
		panel.findViewById(R.id.btn_add_contact).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void typedContactGetsAnAccountAndTheAccessCodeBySms() throws Exception {
		ChildManageActivity panel = openPanel("5550101001");
		AlertDialog dialog = openAddDialog(panel);
		EditText phone = (EditText) dialog.findViewById(R.id.edt_phone);
		// Typing one digit at a time lets the field format as it goes: 5550100199 shows as
		// 555-010-0199.
		for (char c : "5550100199".toCharArray()) {
			phone.append(String.valueOf(c));
		}
		assertEquals("555-010-0199", phone.getText().toString());
		((EditText) dialog.findViewById(R.id.edt_contact_name)).setText("Mary Ann Lee");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		final LinearLayout wrapper = (LinearLayout) panel.findViewById(R.id.wrapper);
		// The add completes asynchronously, and one row in the wrapper marks it as done, so the
		// SMS and saved JSON are checked only after that.
		mHost.waitFor(() -> wrapper.getChildCount() == 1);
		// The SMS goes to the typed number in international form, with dashes removed and a +1
		// prefix, while the saved JSON keeps the dashed form.
		assertEquals("+15550100199", sms().getLastSentTextMessageParams().getDestinationAddress());
		String text = sms().getLastSentTextMessageParams().getText();
		// The access code is taken as the text after the last space, and comparing the whole
		// message with the accesscode_s template then proves the code is its final word.
		String code = text.substring(text.lastIndexOf(' ') + 1);
		assertEquals(panel.getString(R.string.accesscode_s, code), text);
		// Logging in with the contact's plain number and that code must succeed and list the
		// panel's child with a leading 1, which shows the add also created the account on the
		// server.
		ChildrenInfo children = (ChildrenInfo) ServerApi.getInstance(panel).login("5550100199", code);
		assertTrue(children.isSuccess());
		assertEquals("15550101001", children.getChildNums().get(0));

		// The typed full name is split at its first space: the row shows the first word, and the
		// rest is saved as lastname.
		assertEquals("Mary", ((TextView) wrapper.getChildAt(0).findViewById(R.id.main)).getText().toString());
		JSONArray saved = new JSONArray(Config.getJsonData(panel));
		assertEquals("Ann Lee", saved.getJSONObject(0).getString("lastname"));
		assertEquals("555-010-0199", saved.getJSONObject(0).getString("phone"));
		assertFalse(panel.findViewById(R.id.empty_text).isShown());
	}

	@Test
	public void emptyFieldAndFourthContactAreRefused() throws Exception {
		ChildManageActivity panel = openPanel("5550101002");
		AlertDialog dialog = openAddDialog(panel);
		((EditText) dialog.findViewById(R.id.edt_contact_name)).setText("Mom");
		// With a name but no phone, the add is refused with a toast and nothing is written, so
		// Config still holds no contact JSON at all.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper tasks so the toast is posted before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(panel.getString(R.string.these_field_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(null, Config.getJsonData(panel));

		// Three contacts are preset before a fresh panel is built, and the add button then refuses
		// a fourth with a toast.
		Config.setJsonData(mHost.app, "[{\"name\":\"A\",\"phone\":\"5550100101\"},{\"name\":\"B\",\"phone\":\"5550100102\"},"
				+ "{\"name\":\"C\",\"phone\":\"5550100103\"}]");
		ChildManageActivity full = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		final LinearLayout wrapper = (LinearLayout) full.findViewById(R.id.wrapper);
		mHost.waitFor(() -> wrapper.getChildCount() == 3);
		full.findViewById(R.id.btn_add_contact).performClick();
		assertEquals(full.getString(R.string.do_not_allow_to_add_more_than_3_contact_), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactPickedFromTheAddressBookIsAdded() throws Exception {
		// The address book query is answered from this cursor, so the picker lists exactly these
		// two mobile entries in this order.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE));
		cursor.setResults(new Object[][] { { 1L, "Ann Roe", "5550100155", Phone.TYPE_MOBILE },
				{ 2L, "Bob Poe", "5550100166", Phone.TYPE_MOBILE } });
		shadowOf(mHost.app.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
		ChildManageActivity panel = openPanel("5550101003");

		openAddDialog(panel).findViewById(R.id.btn_pick_contact).performClick();
		ListView list = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second cursor entry, with the name as its main text and the number as its
		// secondary text.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Bob Poe", ((TextView) row.findViewById(R.id.main)).getText().toString());
		assertEquals("5550100166", ((TextView) row.findViewById(R.id.secondary)).getText().toString());
		// Clicking position 1 adds that entry like a typed contact: the SMS goes to +15550100166
		// and the surname is saved as lastname.
		list.performItemClick(row, 1, 1);

		final LinearLayout wrapper = (LinearLayout) panel.findViewById(R.id.wrapper);
		mHost.waitFor(() -> wrapper.getChildCount() == 1);
		assertEquals("+15550100166", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Poe", new JSONArray(Config.getJsonData(panel)).getJSONObject(0).getString("lastname"));
	}

	@Test
	public void removingTheLastContactUnlinksItAndStopsTheService() throws Exception {
		// Creates the server link between child and parent contact first, so the removal below has
		// a link to undo.
		AccountInfo account = (AccountInfo) ServerApi.getInstance(mHost.app).createAccount("5550101004", "5550100177", "Mom", "");
		assertTrue(account.isSuccess());
		Config.setJsonData(mHost.app, "[{\"name\":\"Mom\",\"lastname\":\"\",\"phone\":\"5550100177\"}]");
		ChildManageActivity panel = openPanel("5550101004");
		final LinearLayout wrapper = (LinearLayout) panel.findViewById(R.id.wrapper);
		mHost.waitFor(() -> wrapper.getChildCount() == 1);
		// Started services are cleared once the panel has loaded, so the next started service read
		// later is the one the removal sent.
		shadowOf(mHost.app).clearStartedServices();

		wrapper.getChildAt(0).findViewById(R.id.btn_del).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The contact is removed only after the confirm dialog's positive button is clicked.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		mHost.waitFor(() -> wrapper.getChildCount() == 0);
		// Removing the only contact leaves an empty JSON array rather than null, shows the empty
		// text, and sends MyService the stop action.
		assertEquals("[]", Config.getJsonData(panel));
		assertTrue(panel.findViewById(R.id.empty_text).isShown());
		assertEquals(panel.getString(R.string.remove_contact_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(MyService.ACTION_STOP, shadowOf(mHost.app).getNextStartedService().getAction());
		// The server no longer lists any child for that parent number.
		ChildrenInfo children = (ChildrenInfo) ServerApi.getInstance(panel).getChildren("5550100177");
		assertTrue(children.getChildNums().isEmpty());
	}
}
