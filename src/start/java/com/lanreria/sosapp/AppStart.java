/*
 * A single test that sets up the device and then starts every activity in the app's launcher
 * category, each through the same intent a launcher would send. For each entry it prints the texts
 * the screen shows. If the entry at once started another activity, that activity is built and
 * printed too. The entry count is checked only after all entries have run.
 */
package com.lanreria.sosapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreria.sosapp.backend.BackendServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host: Robolectric creates the application from the manifest, the
 * backend stand-in runs, and each launcher entry is opened through its launcher intent, as a
 * launcher would. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Started before any activity is built, so it is already running during every activity's
		// setup.
		BackendServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// a phone with a SIM and Google Play services
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		// A PackageInfo carrying only the package name is enough for the package manager to report
		// that package as installed.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		System.out.println("Application: " + app.getClass().getName());

		// setPackage limits the query to this app's own activities.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
		for (ResolveInfo entry : entries) {
			// Copying the launcher intent keeps ACTION_MAIN and the launcher category, so each
			// activity receives what a launcher would send.
			Intent intent = new Intent(launcher).setClassName(app, entry.activityInfo.name);
			// setup() runs create, start, postCreate, resume and visible, so the layout is
			// inflated and attached before its texts are read.
			Activity activity = Robolectric.buildActivity(classOf(entry.activityInfo.name), intent).setup().get();
			System.out.println("Entry " + entry.activityInfo.name);
			show(activity);
			// a screen the entry opened on top of itself
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Only the first queued activity is shown; getNextStartedActivity removes it from the
			// queue.
			if (next != null) {
				show(Robolectric.buildActivity(classOf(next.getComponent().getClassName()), next).setup().get());
			}
		}
		// Checked after the loop, so every entry's output is printed even when the count is wrong.
		if (entries.size() != 2) {
			throw new AssertionError("expected two launcher entries, found " + entries.size());
		}
	}

	/**
	 * Loads the activity class named in the manifest. A name with no class behind it fails the
	 * test, with the cause attached.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Prints the activity's simple class name, followed by every visible text in its window, each
	 * in brackets.
	 */
	private static void show(Activity activity) {
		assertNotNull(activity.getWindow().getDecorView());
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("  shows " + activity.getClass().getSimpleName() + ":" + texts);
	}

	/**
	 * Walks the view tree depth first and skips a hidden view together with all its children.
	 */
	private static void collect(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An EditText with no text contributes its hint; any other TextView contributes its
			// text even when that text is empty. Empty results are left out, so an empty field
			// with hint "Phone" adds " [Phone]", and an empty label adds nothing.
			CharSequence s = t.getText().length() > 0 || !(t instanceof EditText) ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				texts.append(" [").append(s).append(']');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
