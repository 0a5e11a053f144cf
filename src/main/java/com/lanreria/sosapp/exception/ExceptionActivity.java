/*
 * Shows a crash screen that receives the exception's class name and stack trace as intent extras.
 * When the user taps the report button, it writes an email with device details, app details and
 * the trace, opens a send chooser and finishes.
 */
package com.lanreria.sosapp.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.sylevan.savemepro.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionActivity extends Activity implements View.OnClickListener {
	public final static String EXCEPTION = "EXCEPTION";
	public final static String STACKTRACE = "STACKTRACE";

	private String mExceptionName;
	private String mStackTrace;

	public static void startActivity(Context caller, Throwable ex) {
		startActivity(caller, ex, false);
	}

	public static void startActivity(Context caller, Throwable ex, boolean launcherDoubt) {
		StringWriter stackTrace = new StringWriter();
		// Renders the stack trace to text so it can travel in the intent as a string extra.
		ex.printStackTrace(new PrintWriter(stackTrace));

		Intent intent = new Intent(caller, ExceptionActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the caller may be a non-Activity context, such
		// as the one held by ExceptionHandler.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXCEPTION, ex.getClass().getSimpleName());
		intent.putExtra(STACKTRACE, stackTrace.toString());
		caller.startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	};

	@Override
	protected void onStop() {
		super.onStop();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exception);

		// If the activity was started without these extras, both fields are null and the report
		// shows the text "null".
		mExceptionName = getIntent().getStringExtra(EXCEPTION);
		mStackTrace = getIntent().getStringExtra(STACKTRACE);
		findViewById(R.id.btn_report).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_report) {

			startEmailIntent(this, getString(R.string.feedback_email), buildTitle(mExceptionName), buildReport(mStackTrace));
			finish();
		}
	}

	private String buildReport(String stackStrace) {
		// The body has a device block, then an app block, then the trace after three blank lines.
		return String.format("INFORMATION:\n%s\n%s\n\n\nEXCEPTION DETAILS:\n%s", getDeviceInfo(), getAppInfo(this), stackStrace);
	}

	private String buildTitle(String title) {
		String app = getString(R.string.app_name);
		String version = getAppVersionCode(getPackageName(), this);
		// Gives a subject such as "[AppName 1.0] Report - NullPointerException".
		return String.format("[%s %s] Report - %s", app, version, title);
	}

	private String getDeviceInfo() {
		StringBuilder b = new StringBuilder();
		b.append("Manufactor: " + android.os.Build.MANUFACTURER).append("\n");
		b.append("Model: " + android.os.Build.MODEL).append("\n");
		b.append("Android version: " + android.os.Build.VERSION.RELEASE).append("\n");
		return b.toString();
	}

	private String getAppInfo(Context context) {
		String app = "Application: " + context.getString(R.string.app_name);
		String version = getAppVersionCode(context.getPackageName(), context);
		String licensed = "Package: " + context.getPackageName();
		return app + " " + version + "\n" + licensed;
	}

	public static String getAppVersionCode(String pkg, Context context) {
		String s = "";
		try {
			// Reads versionName and returns "" if the lookup fails.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			s = info.versionName;
		} catch (Exception ex) {
		}
		return s;
	}

	public static void startEmailIntent(Context context, String email, String subject, String content) {
		try {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
			// NEW_TASK is set because this helper is static and may be called with a non-Activity
			// context.
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
