/*
 * Feeds push messages into the app the way the device would, through TestSupport.deliver, then
 * checks the notification with id 1 that results. setUp saves two filters, worldwide at 4.0 and
 * near-me at 2.0, and puts a last-known location of 34.0, -118.0 on every provider. A 2.5 quake
 * near Los Angeles therefore alerts while a 3.1 one at Fiji doesn't. Messages come in two formats,
 * the "sel" extra and GCMIntentService's CSV extra. Each test then rewrites the filters or
 * preferences to check enabled state, silent periods, vibration and sound, aggregation, and where
 * a tap or a dismissal of the notification leads.
 */
package com.galnodex.android.apps.projectlawn;

import static com.galnodex.android.apps.projectlawn.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.google.android.c2dm.C2DMessaging;
import com.google.android.gcm.GCMRegistrar;
import com.galnodex.android.alerter.pro.locations.WorldwideArea;
import com.galnodex.android.alerter.pro.utils.CommonUtil;
import com.galnodex.android.alerter.pro.utils.FilterDatabase;
import com.galnodex.android.alerter.pro.utils.NotificationUtils;
import com.galnodex.android.alerter.pro.utils.Prefs;
import com.galnodex.android.alerter.pro.utils.QuakeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import alertserver.AlertServer;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * "+" joins several quakes in one message. The id (us1…) and the magnitude are what the
	 * notification and prefs checks below look at.
	 */
	private static final String SOCAL = "0,us1\"x\",34.5,-118.2,4.7,\"Southern California\"";
	/**
	 * Fiji at 3.1 passes neither filter, so only the 2.5 Los Angeles quake from this pair alerts.
	 */
	private static final String FIJI_AND_LA = "0,us2\"x\",-20.0,170.0,3.1,\"Fiji\"+0,us3\"x\",34.1,-118.1,2.5,\"Greater Los Angeles area, California\"";
	/**
	 * The CSV form carries more fields, among them a UTC time. Lines built from it get extra text
	 * after the region, so the checks below match only their start.
	 */
	private static final String SOCAL_CSV = "ci,us1,1,\"Wednesday, December 16, 2026 10:11:12 UTC\",34.5,-118.2,4.7,10.0,25,\"Southern California\"";
	private static final String FIJI_AND_LA_CSV = "us,us2,1,\"Wednesday, December 16, 2026 10:12:00 UTC\",-20.0,170.0,3.1,500.0,40,\"Fiji\""
			+ "+ci,us3,1,\"Wednesday, December 16, 2026 10:13:00 UTC\",34.1,-118.1,2.5,8.0,30,\"Greater Los Angeles area, California\"";

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		// Clears the location cached in QuakeUtils so that the fix set below is the one used.
		QuakeUtils.mLastKnownLocation = null;
		save(1, 4.0f, Filter.WORLDWIDE);
		save(2, 2.0f, Filter.NEAR_ME);
		LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Puts the same recent fix on every provider, so near-me matching doesn't depend on which
		// provider the app reads.
		for (String provider : locationManager.getAllProviders()) {
			Location here = new Location(provider);
			here.setLatitude(34.0);
			here.setLongitude(-118.0);
			here.setTime(System.currentTimeMillis());
			shadowOf(locationManager).setLastKnownLocation(provider, here);
		}
	}

	/**
	 * Sends a RECEIVE broadcast with the quake list stored under the given extra key.
	 */
	private static void push(String extra, String quakes) throws Exception {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(extra, quakes));
	}

	/**
	 * Every alert uses notification id 1, so these helpers see only the latest one; the result is
	 * null if nothing was posted.
	 */
	private static Notification notification() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private static String title() {
		return notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private static String line(int i) {
		return notification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[i].toString();
	}

	@Test
	public void c2dmPushRaisesAndGroupsAlerts() throws Exception {
		AlertServer server = server();
		// This test registers through C2DMessaging with DeviceRegistrar's sender; the other tests
		// use GCMRegistrar.
		C2DMessaging.register(app(), DeviceRegistrar.SENDER_ID);
		push("sel", SOCAL);
		assertEquals("4.7 Earthquake!", title());
		// A single alert shows the magnitude in the title and the region as text, with the region
		// shortened from "Southern California" to "S. California".
		assertEquals("S. California", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		push("sel", FIJI_AND_LA);
		// The earlier SOCAL alert plus LA gives 2. Lines run newest first, and currentEqIds keeps
		// the ids in that same order.
		assertEquals("New Earthquakes (2)", title());
		assertEquals(Arrays.asList("2.5 Near Los Angeles", "4.7 S. California"),
				Arrays.asList(line(0), line(1)));
		assertEquals("us3,us1", Prefs.get(app()).getString("currentEqIds", null));

		// A debug push carries no quakes; its collapse_key reaches /debug, where the server
		// records it in debugPings.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("debug", "1").putExtra("collapse_key", "ping-7"));
		assertEquals(Arrays.asList("ping-7"), server.debugPings);

		// Lowering the worldwide filter to 4.3 lets a 4.3 Fiji quake through; the count reaches 3
		// because the two earlier alerts are still pending.
		save(1, 4.3f, Filter.WORLDWIDE);
		push("sel", "0,us4\"x\",-20.0,170.0,4.3,\"Fiji\"");
		assertEquals("New Earthquakes (3)", title());
	}

	@Test
	public void gcmPushRaisesAlertsInBothFormats() throws Exception {
		GCMRegistrar.register(app(), CommonUtil.SENDER_ID);
		push("sel", SOCAL);
		assertEquals("4.7 Earthquake!", title());
		// The same Fiji/LA pair sent as CSV gives the same result as in sel form: SOCAL plus LA,
		// two alerts.
		push(GCMIntentService.EXTRA_CSV, FIJI_AND_LA_CSV);
		assertEquals("New Earthquakes (2)", title());
		assertTrue(line(0), line(0).startsWith("2.5 Near Los Angeles,  "));
		assertEquals("4.7 S. California", line(1));

		push(GCMIntentService.EXTRA_CSV, SOCAL_CSV);
		assertEquals("New Earthquakes (3)", title());
		assertTrue(line(0), line(0).startsWith("4.7 S. California,  "));

		save(1, 4.3f, Filter.WORLDWIDE);
		push(GCMIntentService.EXTRA_CSV, FIJI_AND_LA_CSV.replace("3.1", "4.3"));
		assertTrue(line(1), line(1).startsWith("4.3 Fiji,  "));
	}

	@Test
	public void disabledFiltersMatchNothingAndSilentPeriodsMute() throws Exception {
		GCMRegistrar.register(app(), CommonUtil.SENDER_ID);
		// Removes setUp's filters so that filter 3 alone decides.
		FilterDatabase.get(app()).deleteAllHistory();
		// Filter 3 is saved enabled with vibrate on and then replaced under the same id by a
		// disabled copy, so SOCAL raises nothing.
		Filter off = save(3, 2.0f, Filter.WORLDWIDE, true, null, null);
		off.setEnabled(false);
		FilterDatabase.get(app()).insertHistory(3, off.toString());
		push("sel", SOCAL);
		assertNull(notification());

		// Saving it again as enabled brings the alert back with default vibration.
		save(3, 2.0f, Filter.WORLDWIDE, true, null, null);
		push("sel", SOCAL);
		assertEquals(Notification.DEFAULT_VIBRATE, notification().defaults & Notification.DEFAULT_VIBRATE);

		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Builds a silent period around now: "from" is 23 hours ahead, which is one hour ago once
		// wrapped to a day, and "to" is one hour ahead. For example, at 10:30 (630 minutes) from
		// is 2010 % 1440 = 570, giving "9:30", and to is 690, giving "11:30". Minutes are not
		// zero-padded, so at 10:05 from is "9:5".
		String from = (minutes + 1380) % 1440 / 60 + ":" + (minutes + 1380) % 60;
		String to = (minutes + 60) % 1440 / 60 + ":" + (minutes + 60) % 60;
		save(3, 2.0f, Filter.WORLDWIDE, true, from, to);
		push("sel", SOCAL);
		// Inside the silent period the notification has neither default vibration nor a custom
		// vibrate pattern.
		assertEquals(0, notification().defaults & Notification.DEFAULT_VIBRATE);
		assertNull(notification().vibrate);
	}

	@Test
	public void notificationsFollowTheAlertSettings() throws Exception {
		GCMRegistrar.register(app(), CommonUtil.SENDER_ID);
		FilterDatabase.get(app()).deleteAllHistory();
		// Unlike save, this sets the fifth, eighth and tenth constructor arguments to true and
		// leaves the seventh, which save fills from vibrate, off.
		Filter byMagnitude = new Filter(5, 2.0f, new WorldwideArea(), Filter.WORLDWIDE, true, "Choose", false, true, false, true, false,
				"Choose", "Choose");
		FilterDatabase.get(app()).insertHistory(5, byMagnitude.toString());
		push("sel", SOCAL);
		// For this 4.7 quake the filter gives an eight-entry vibrate pattern plus the default
		// sound.
		assertEquals(8, notification().vibrate.length);
		assertEquals(100, notification().vibrate[1]);
		assertEquals(Notification.DEFAULT_SOUND, notification().defaults & Notification.DEFAULT_SOUND);

		// Builds six 3.0 quakes, e0 to e5, joined by "+", which pass the 2.0 worldwide filter.
		String six = "";
		for (int i = 0; i < 6; i++) {
			six += (i > 0 ? "+" : "") + "0,e" + i + "\"x\",1.0,1.0,3.0,\"Region " + i + "\"";
		}
		push("sel", six);
		// The six quakes plus SOCAL make 7; five lines are shown and the summary counts the other
		// two.
		assertEquals("New Earthquakes (7)", title());
		assertEquals("+2 more earthquakes", notification().extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

		// With aggregation off, the next alert stands alone and is titled by its own magnitude: LA
		// at 2.5, since Fiji still falls below the filter.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("prefAggregateAlerts", false).commit();
		push("sel", FIJI_AND_LA);
		assertEquals("2.5 Earthquake!", title());
		assertEquals("Near Los Angeles", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Calling generateNotification directly with magnitude 0.8 and the same filter gives a
		// two-entry vibrate pattern, against eight for 4.7.
		NotificationUtils.generateNotification(app(), "Test quake", 0.8, null, byMagnitude, "e9");
		assertEquals(2, notification().vibrate.length);
	}

	/**
	 * Fires a notification's PendingIntent and runs the main looper so that the broadcast or
	 * activity start it triggers is processed.
	 */
	private static void send(android.app.PendingIntent pendingIntent) throws Exception {
		pendingIntent.send();
		idle();
	}

	@Test
	public void tapOpensEarthquakeAlertOrTheStoreAndDismissClears() throws Exception {
		GCMRegistrar.register(app(), CommonUtil.SENDER_ID);
		// One push carries all three quakes. Dismissing the notification resets numAlerts to 0 and
		// removes previousAlertsV2 and currentEqIds from Prefs.
		push("sel", FIJI_AND_LA + "+" + SOCAL);
		send(notification().deleteIntent);
		assertEquals(0, Prefs.get(app()).getInt("numAlerts", -1));
		assertFalse(Prefs.get(app()).contains("previousAlertsV2"));
		assertFalse(Prefs.get(app()).contains("currentEqIds"));

		push("sel", SOCAL);
		send(notification().contentIntent);
		Intent market = shadowOf(app()).getNextStartedActivity();
		assertEquals(GoToMarketActivity.class.getName(), market.getComponent().getClassName());
		GoToMarketActivity goToMarket = Robolectric.buildActivity(GoToMarketActivity.class, market).setup().get();
		goToMarket.findViewById(R.id.market).performClick();
		assertEquals("market://details?id=com.example.android.quake", shadowOf(goToMarket).getNextStartedActivity().getDataString());

		PackageInfo earthquakeAlert = new PackageInfo();
		earthquakeAlert.packageName = "com.example.android.quake";
		// Once the package is installed, a tap opens its EarthquakeAlert activity and names us3,
		// the quake from this push that passed, in SELECTED_QUAKE.
		shadowOf(app().getPackageManager()).installPackage(earthquakeAlert);
		push("sel", FIJI_AND_LA);
		send(notification().contentIntent);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.example.android.quake/.EarthquakeAlert", opened.getComponent().flattenToShortString());
		assertEquals("us3", opened.getStringExtra("com.example.android.quake.SELECTED_QUAKE"));
	}
}
