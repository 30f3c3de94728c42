package com.galnodex.android.apps.projectlawn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galnodex.android.alerter.pro.locations.CustomCircleArea;
import com.galnodex.android.alerter.pro.locations.NearMeArea;
import com.galnodex.android.alerter.pro.locations.WorldwideArea;
import com.galnodex.android.alerter.pro.utils.FilterDatabase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import alertserver.AlertServer;

/** Shared by the tests: the alert server stand-in, a fresh filter database, saved filters and push deliveries. */
class TestSupport {
	private static AlertServer server;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The server stand-in where the build's alerter.server points, emptied. */
	static AlertServer server() throws Exception {
		if (server == null) {
			server = new AlertServer(Integer.parseInt(System.getProperty("alerter.server").replaceAll(".*:", "")));
		}
		server.gcm.clear();
		server.c2dm.clear();
		server.debugPings.clear();
		return server;
	}

	static void stopServer() {
		server.stop();
		server = null;
	}

	/** FilterDatabase keeps one database for the process; each test gets a new one. */
	static void freshDatabase() throws Exception {
		Field singleton = FilterDatabase.class.getDeclaredField("mSingleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	static Filter save(long id, float mag, int mode, boolean vibrate, String from, String to) {
		Filter filter = new Filter(id, mag, mode == Filter.NEAR_ME ? new NearMeArea() : mode == Filter.WORLDWIDE ? new WorldwideArea()
				: new CustomCircleArea("Home", 34.1, -118.2, 50), mode, false, "Choose", vibrate, false, false, false,
				from != null, from == null ? "Choose" : from, to == null ? "Choose" : to);
		FilterDatabase.get(app()).insertHistory(id, filter.toString());
		return filter;
	}

	static Filter save(long id, float mag, int mode) {
		return save(id, mag, mode, false, null, null);
	}

	/** Does the device's part: broadcasts a push service intent to the app and runs the service it starts. */
	@SuppressWarnings("unchecked")
	static void deliver(Intent push) throws Exception {
		while (shadowOf(app()).getNextStartedService() != null) {
			// earlier requests to the push service
		}
		app().sendBroadcast(new Intent(push).setPackage(app().getPackageName()).addCategory(app().getPackageName()));
		idle();
		Intent started = shadowOf(app()).getNextStartedService();
		Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(started.getComponent().getClassName());
		Robolectric.buildIntentService(service, started).create().handleIntent();
		idle();
	}

	static Intent registration(String key, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(key, value);
	}

	/** The text of the latest error toast. */
	static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	/** The title of the latest BetterDialog. */
	static String dialogTitle() {
		return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.title)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 60 s for work on other threads, running the main looper meanwhile. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600 && !condition.call(); i++) {
			Thread.sleep(100);
			idle();
		}
		if (!condition.call()) throw new AssertionError("timed out");
	}
}
