package com.lanreria.sosapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.widget.ProgressBar;

import com.android.internal.telephony.ISms;
import com.lanreria.sosapp.backend.BackendServer;
import com.lanreria.sosapp.service.LocationIntentService;
import com.lanreria.sosapp.service.MyService;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in the tests: the device, the backend stand-in and the services the app starts. */
public class TestHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<MyService> myService;
	private int mStartId;

	public TestHost() throws Exception {
		BackendServer.start();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		// the phone's SMS service, which SmsManager asks for its subscription when it divides a
		// message; every call gets the default value of its return type
		final Binder binder = new Binder();
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: ReflectionHelpers.defaultValueForType(method.getReturnType().getName())));
		// AppCompat's TintResources load drawable classes through the system class loader, which on
		// a device holds the framework but here holds a second, uninstrumented copy of it. Inflating
		// the material spinner once through the app fills the framework's class cache, as on a device.
		new ProgressBar(new ContextThemeWrapper(app, android.R.style.Theme_Material_Light));
	}

	public void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	/** Runs the main looper until the condition holds; the app's tasks work on real threads. */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Hands the service intents the app started to its services, as the system would. */
	public void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// bindService records the billing intent too: the store stand-in answers that one
			String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
			if (name.equals(MyService.class.getName())) {
				if (myService == null) {
					myService = Robolectric.buildService(MyService.class, intent).create();
				}
				myService.withIntent(intent).startCommand(0, ++mStartId);
			} else if (name.equals(LocationIntentService.class.getName())) {
				Robolectric.buildService(LocationIntentService.class, intent).create().startCommand(0, 1);
			}
		}
	}
}
