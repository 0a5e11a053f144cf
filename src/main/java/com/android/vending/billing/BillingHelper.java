/*
 * Caches in-app purchase ownership in shared preferences and keeps it in step with the billing
 * service. The static recheckPurchase binds a one-off connection, resets the premium entry, marks
 * each owned SKU as purchased and broadcasts ACTION_UPDATE_LICENSE. An instance instead holds a
 * long-lived binding for buy, and the caller passes the activity result to processPurchaseResult.
 * connect must have finished binding before buy is called, and release undoes the binding.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanreria.sosapp.utils.PrefUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper extends ContextWrapper {
	public static final String ACTION_UPDATE_LICENSE = "com.lanreria.sosapp.UPDATE_LICENSE";
	
	/**
	 * Product type passed to every billing call, so purchases of other types are never queried.
	 */
	private static final String INAPP = "inapp";
	public static final String SKU_PREMIUM = "package_pro";
	/**
	 * getPurchaseState defaults to STATE_NON_PURCHASED, so it never returns STATE_UNKNOWN.
	 */
	public static int STATE_UNKNOWN = -1;
	public static int STATE_NON_PURCHASED = 0;
	public static int STATE_PURCHASED = 1;
	private IInAppBillingService mService;

	/**
	 * Reads the cached state keyed by the SKU itself; a SKU never recorded, or cleared by
	 * clearCachePurchase, reads as STATE_NON_PURCHASED.
	 */
	public static int getPurchaseState(Context context, String productId) {
		return PrefUtils.getIntPreference(context, productId, STATE_NON_PURCHASED);
	}

	public static void recheckPurchase(Context context) {
		recheckPurchase(context, null);
	}
	
	/**
	 * Binds its own connection, so it can run from any context without a BillingHelper; the work
	 * happens later in onServiceConnected. callbackIfChanged runs after every successful query,
	 * whether or not the cached state actually changed.
	 */
	public static void recheckPurchase(final Context context, final Runnable callbackIfChanged) {
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				IInAppBillingService _service = IInAppBillingService.Stub.asInterface(service);

				Bundle ownedItems = null;
				try {
					// Billing API version 3 with no continuation token, so only the first page of
					// owned items is read.
					ownedItems = _service.getPurchases(3, context.getPackageName(), INAPP, null);
				} catch (RemoteException e) {
					e.printStackTrace();
					return;
				}

				int response = ownedItems.getInt("RESPONSE_CODE");
				// A non-zero response leaves the cache untouched.
				if (response == 0) {
					// Clearing first means premium falls back to STATE_NON_PURCHASED when its SKU
					// is missing from the list below; only SKU_PREMIUM is reset, and other SKUs
					// keep their old entry.
					clearCachePurchase(context, SKU_PREMIUM);

					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					for (int i = 0; i < ownedSkus.size(); ++i) {
						String sku = ownedSkus.get(i);
						updateCachePurchasePreference(context, sku, STATE_PURCHASED);
					}
					// notify
					broadcastUpdateLicense(context);
					if (callbackIfChanged != null) {
						callbackIfChanged.run();
					}
				}
				// Unbinds once the result is handled so the one-off connection is not held open.
				context.unbindService(this);
			}
		};
		context.bindService(
				new Intent(
						"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				serviceConn, Context.BIND_AUTO_CREATE);
	}

	private static void updateCachePurchasePreference(Context context, String productId, int state) {
		PrefUtils.setIntPreference(context, productId, state);
	}
	
	public static void clearCachePurchase(Context context, String productId) {
		PrefUtils.clearPref(context, productId);
	}

	public BillingHelper(Context base) {
		super(base);
	}

	/**
	 * Becomes true only when onServiceConnected fires, some time after connect returns.
	 */
	public boolean isConnected() {
		return mIsConnected;
	}

	private boolean mIsConnected = false;

	public void connect() {
		bindService(new Intent(
				"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Skips unbinding when the service never connected or has since disconnected.
	 */
	public void release() {
		if (this.mIsConnected) {
			unbindService(this.mServiceConn);
		}
	}

	private final ServiceConnection mServiceConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			BillingHelper.this.mService = null;
			BillingHelper.this.mIsConnected = false;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			BillingHelper.this.mService = IInAppBillingService.Stub
					.asInterface(service);
			BillingHelper.this.mIsConnected = true;
		}
	};

	/**
	 * Needs a live connection, because mService stays null until onServiceConnected. The SKU
	 * doubles as the developer payload. The result reaches the caller's onActivityResult under
	 * requestKey and should then go to processPurchaseResult.
	 */
	public void buy(String sku, Activity caller, final int requestKey) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
					sku, INAPP, sku);
			PendingIntent pendingIntent = (PendingIntent) buyIntentBundle
					.getParcelable("BUY_INTENT");
			// When the bundle carries no usable BUY_INTENT, nothing is launched and the caller
			// gets no error.
			if ((pendingIntent != null)
					&& (pendingIntent.getIntentSender() != null))
				caller.startIntentSenderForResult(pendingIntent.getIntentSender(), requestKey,
						new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the productId field of the purchase JSON, marks that SKU purchased in the cache, then
	 * broadcasts; malformed JSON is only logged and nothing is cached.
	 */
	public void processPurchaseResult(Intent data) {
		String jsonData = data.getStringExtra("INAPP_PURCHASE_DATA");
		try {
			JSONObject object = new JSONObject(jsonData);
			String sku = object.getString("productId");
			updateCachePurchasePreference(BillingHelper.this, sku, STATE_PURCHASED);

			broadcastUpdateLicense(BillingHelper.this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void broadcastUpdateLicense(Context context) {
		Intent intent = new Intent(ACTION_UPDATE_LICENSE);
		context.sendBroadcast(intent);
	}
}
