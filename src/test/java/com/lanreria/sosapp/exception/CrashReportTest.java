/*
 * Checks that the app's default uncaught-exception handler is an ExceptionHandler, that it opens
 * ExceptionActivity, and that the report button there sends an email carrying the crash details. A
 * SecurityManager stands between the handler and its System.exit for the length of the call, and
 * the previous manager is restored afterwards.
 */
package com.lanreria.sosapp.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanreria.sosapp.TestHost;
import com.sylevan.savemepro.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	@SuppressWarnings("removal")
	public void uncaughtExceptionOpensTheReportWhichSendsAnEmail() throws Exception {
		// Gets the application in place before the default handler is read.
		TestHost host = new TestHost();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof ExceptionHandler);
		// the handler ends the process: keep this test's JVM alive through its System.exit
		SecurityManager previous = System.getSecurityManager();
		// checkPermission does nothing, so every other permission check passes and only checkExit
		// throws.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The finally block puts the previous manager back even if this call throws.
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			System.setSecurityManager(previous);
		}

		// The crash screen's intent is queued on the application, because the handler, not an
		// activity, started it.
		Intent crash = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ExceptionActivity.class.getName(), crash.getComponent().getClassName());
		ExceptionActivity activity = Robolectric.buildActivity(ExceptionActivity.class, crash).setup().get();
		activity.findViewById(R.id.btn_report).performClick();
		// Pressing report finishes the crash screen and queues the email intent that is read next.
		assertTrue(activity.isFinishing());

		Intent email = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/plain", email.getType());
		assertEquals(activity.getString(R.string.feedback_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The subject joins the app label and version with the exception's simple class name.
		assertEquals("[SOS 1.0] Report - IllegalStateException", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String report = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report.contains("Model: "));
		assertTrue(report.contains("Application: SOS 1.0\nPackage: com.sylevan.savemepro"));
		// The body holds device details, the application and package lines, and the exception's
		// toString.
		assertTrue(report.contains("java.lang.IllegalStateException: boom"));
	}
}
