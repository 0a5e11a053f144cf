/*
 * Follows the premium purchase from the Pro button in ChildManageActivity through the store's buy
 * intent and the activity result, to BillingHelper's purchase state and the report to the server.
 * The owned items live in one static store returned by IInAppBillingService.Stub, so tearDown
 * clears the SKU after each test. Config.getPurchaseSuccessButNotUpdatedOnDB tracks the report: it
 * turns true when the server does not accept the purchase, and a later start of the panel retries
 * the report and clears it.
 */
package com.lanreria.sosapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingHelper;
import com.android.vending.billing.IInAppBillingService;
import com.lanreria.sosapp.Config;
import com.lanreria.sosapp.TestHost;
import com.lanreria.sosapp.api.ServerApi;
import com.sylevan.savemepro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String SKU = BillingHelper.SKU_PREMIUM;
	private TestHost mHost;

	@Before
	public void setUp() throws Exception {
		mHost = new TestHost();
	}

	/**
	 * The store is a single static instance, so without this reset an owned SKU would carry over
	 * into the next test.
	 */
	@After
	public void tearDown() {
		IInAppBillingService.Stub.setOwned(SKU, false);
	}

	private int state() {
		return BillingHelper.getPurchaseState(mHost.app, SKU);
	}

	@Test
	public void proButtonBuysAndTheResultIsCachedReportedAndHidesTheButton() throws Exception {
		// The server must know this child for the purchase report to succeed.
		ServerApi.getInstance(mHost.app).createAccount("5550104001", "5550100401", "Mom", null);
		Config.setChildPhone(mHost.app, "5550104001");
		ChildManageActivity panel = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		// Lets the start-up work posted to the main looper finish so the button's visibility is
		// settled.
		shadowOf(Looper.getMainLooper()).idle();
		final View buy = panel.findViewById(R.id.btn_purchase);
		assertEquals(View.VISIBLE, buy.getVisibility());

		buy.performClick();
		ShadowActivity.IntentSenderRequest request = shadowOf(panel).getLastIntentSenderRequest();
		// The buy intent is launched as an IntentSender with request code 9001, and the activity
		// it starts carries the SKU.
		assertEquals(9001, request.requestCode);
		assertEquals(SKU, shadowOf(panel).getNextStartedActivity().getStringExtra("sku"));
		// the store answers unpaid until the purchase result comes back
		assertEquals(BillingHelper.STATE_NON_PURCHASED, state());

		Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\"}");
		// A RESULT_OK whose purchase data names the SKU marks it purchased at once; the report
		// runs asynchronously, then hides the button and leaves the retry flag false.
		shadowOf(panel).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
		assertEquals(BillingHelper.STATE_PURCHASED, state());
		mHost.waitFor(() -> buy.getVisibility() == View.INVISIBLE);
		assertEquals(false, Config.getPurchaseSuccessButNotUpdatedOnDB(panel));
	}

	@Test
	public void aFailedReportIsRetriedAtTheNextStart() throws Exception {
		Config.setChildPhone(mHost.app, "5550104002");
		ChildManageActivity panel = Robolectric.buildActivity(ChildManageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		panel.findViewById(R.id.btn_purchase).performClick();
		Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\"}");
		shadowOf(panel).callOnActivityResult(9001, Activity.RESULT_OK, result);
		// the backend does not know this child yet
		mHost.waitFor(() -> Config.getPurchaseSuccessButNotUpdatedOnDB(mHost.app));
		// The failed report keeps the button visible.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_purchase).getVisibility());

		ServerApi.getInstance(mHost.app).createAccount("5550104002", "5550100402", "Mom", null);
		// Now that the child exists, a fresh start of the panel retries the report and clears the
		// flag.
		Robolectric.buildActivity(ChildManageActivity.class).setup();
		mHost.waitFor(() -> !Config.getPurchaseSuccessButNotUpdatedOnDB(mHost.app));
	}

	@Test
	public void everyStartRereadsTheOwnedItems() throws Exception {
		assertEquals(BillingHelper.STATE_NON_PURCHASED, state());
		IInAppBillingService.Stub.setOwned(SKU, true);
		// Calling the application's onCreate again rereads the owned items, so with the SKU owned
		// the state turns purchased and a license update is broadcast.
		mHost.app.onCreate();
		mHost.waitFor(() -> state() == BillingHelper.STATE_PURCHASED);
		assertTrue(shadowOf(mHost.app).getBroadcastIntents().get(0).getAction().equals(BillingHelper.ACTION_UPDATE_LICENSE));

		IInAppBillingService.Stub.setOwned(SKU, false);
		// With the SKU no longer owned, another restart turns the state back, so the state follows
		// the store on each start instead of staying purchased.
		mHost.app.onCreate();
		mHost.waitFor(() -> state() == BillingHelper.STATE_NON_PURCHASED);
	}
}
