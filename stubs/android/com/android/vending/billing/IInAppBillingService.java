// Stand-in for the store's in-app billing service interface. Stub.asInterface hands back one
// in-process store that owns nothing until a test calls Stub.setOwned.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	public static class Stub implements IInAppBillingService {
		private static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
		private static final String EXTRA_SKU = "sku";
		private static final Stub sStore = new Stub();
		private final ArrayList<String> mOwned = new ArrayList<String>();

		private Stub() {
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			return sStore;
		}

		/** For tests only: marks an item as owned or not owned in the store. */
		public static void setOwned(String sku, boolean owned) {
			sStore.mOwned.remove(sku);
			if (owned) {
				sStore.mOwned.add(sku);
			}
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned));
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
			// The purchase screen never answers by itself: a test delivers the result to the activity
			Context context = ActivityThread.currentApplication();
			Intent intent = new Intent(ACTION_PURCHASE);
			intent.putExtra(EXTRA_SKU, sku);
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, 0));
			return bundle;
		}
	}
}
