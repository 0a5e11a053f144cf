/*
 * Refreshes the cached purchase state at process start and installs an ExceptionHandler as the
 * process-wide default handler for uncaught exceptions.
 */
package com.lanreria.sosapp;

import android.app.Application;

import com.android.vending.billing.BillingHelper;
import com.lanreria.sosapp.exception.ExceptionHandler;

public class SosApplication extends Application {
	private ExceptionHandler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Returns at once; the refreshed state lands in preferences later.
		BillingHelper.recheckPurchase(this);
		mHandler = new ExceptionHandler(this, true) {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				super.uncaughtException(thread, ex);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(mHandler);
	}
}
