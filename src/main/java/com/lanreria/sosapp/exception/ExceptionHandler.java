/*
 * Handles uncaught exceptions: prints the trace, opens ExceptionActivity with it, and kills the
 * process when built with kill=true.
 */
package com.lanreria.sosapp.exception;

import android.content.Context;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	Context mContext = null;
	boolean shouldKill = false;

	public ExceptionHandler(Context context, boolean kill) {
		mContext = context;
		shouldKill = kill;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		try {
			ExceptionActivity.startActivity(mContext, ex);

			// The kill comes only after the report screen has been requested, and it uses exit
			// status 10.
			if (shouldKill) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}

		} catch (Exception e) {
			ex.printStackTrace();
		}
	}

}
