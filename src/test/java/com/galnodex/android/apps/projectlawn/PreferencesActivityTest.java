/*
 * Exercises PreferencesActivity's entries by finding each Preference by key, passing it to
 * onPreferenceTreeClick and reading the activity that Robolectric records as started next.
 * Connection state comes from TestSupport: connect registers with GCM and delivers a REGISTRATION
 * broadcast, which puts the regId on the AlertServer, so summaries, feedback text and verification
 * reflect it. The tests open the activity after connecting so that it shows the new state. Checks
 * that run on other threads wait through await and the latest dialog's title.
 */
package com.galnodex.android.apps.projectlawn;

import static com.galnodex.android.apps.projectlawn.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.galnodex.android.alerter.pro.utils.CommonUtil;
import com.galnodex.android.quake.preferences.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import alertserver.AlertServer;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	private PreferencesActivity activity;

	/**
	 * Builds a new activity on each call and replaces the field, so the helpers below act on
	 * whichever activity was opened last.
	 */
	private void open() {
		activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
	}

	private Preference pref(String key) {
		return activity.findPreference(key);
	}

	/**
	 * Returns null when the click starts no activity; serverTapsAndDisconnectOpenSetup relies on
	 * that for its first four taps.
	 */
	private Intent click(String key) {
		activity.onPreferenceTreeClick(activity.getPreferenceScreen(), pref(key));
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * GCMRegistrar.register queues the REGISTER service request. deliver discards that request,
	 * broadcasts the REGISTRATION reply carrying the regId, and runs the service the app starts
	 * for it.
	 */
	private static void connect(String regId) throws Exception {
		GCMRegistrar.register(app(), CommonUtil.SENDER_ID);
		deliver(registration("registration_id", regId));
	}

	@Test
	public void showsVersionAndConnectionAndCopiesTheRegId() throws Exception {
		// Starts the AlertServer or empties it, so no regId from an earlier test is known.
		server();
		open();
		assertEquals("2.0 Free", pref("prefVersion").getSummary());
		assertEquals("Not connected yet", pref("prefServer").getSummary());
		assertEquals("Not registered yet", pref("prefRegId").getSummary());

		connect("reg-1");
		open();
		assertEquals("GCM", pref("prefServer").getSummary());
		assertEquals("reg-1", pref("prefRegId").getSummary());
		ListView list = activity.getListView();
		// Finds the prefRegId row by identity, because its position in the list isn't fixed here;
		// long-pressing it copies the regId to the clipboard.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == pref("prefRegId")) {
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
			}
		}
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("reg-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void opensFaqFeedbackChangelogAndWhatsNew() throws Exception {
		server();
		connect("reg-2");
		open();
		Intent faq = click("prefFAQ");
		// FAQ passes its page address in the "url" extra. WebViewActivity, built from that same
		// intent, shows the FAQ title and loads exactly that URL.
		assertEquals("http://quakeapp.example/android/alerter-free/faq.html", faq.getStringExtra("url"));
		ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, faq).setup();
		assertEquals("Frequently Asked Questions", page.get().getTitle());
		assertEquals(faq.getStringExtra("url"), shadowOf((WebView) page.get().findViewById(R.id.webView)).getLastLoadedUrl());

		click("prefFeedback");
		// After the looper runs, the feedback dialog's positive button leads to a chooser. The
		// chooser's wrapped EXTRA_INTENT carries text with the version and the "GCM reg-2"
		// registration line.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("version: 2.0") && text.contains("registration id: GCM reg-2"));

		Intent changelog = click("prefChangelog");
		WebView web = (WebView) Robolectric.buildActivity(ChangelogActivity.class, changelog).setup().get().findViewById(R.id.webView);
		assertEquals("file:///android_asset/changelog-en.html", shadowOf(web).getLastLoadedUrl());
		// Reads the bundled asset directly to check that it has the 2.0 heading.
		assertTrue(new String(app().getAssets().open("changelog-en.html").readAllBytes()).contains("<h3>2.0</h3>"));

		click("prefWhatNew");
		// What's new uses a custom dialog layout, so dialogTitle reads the title from its
		// R.id.title view.
		assertEquals("What's new in 2.0", dialogTitle());
	}

	/**
	 * Returns "" instead of failing while no dialog exists yet, so await can poll it before the
	 * check's result arrives.
	 */
	private static String latestDialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void verifiesTheConnectionWithTheServer() throws Exception {
		AlertServer server = server();
		connect("reg-3");
		open();
		click("prefVerifyConnection");
		// Verification finishes on another thread; /verify answers 200 only for a regId the server
		// holds.
		await(() -> latestDialogTitle().startsWith("Success"));

		// Removing the regId makes /verify answer 404, which shows as a Failure dialog.
		server.gcm.remove("reg-3");
		click("prefVerifyConnection");
		await(() -> latestDialogTitle().startsWith("Failure"));
	}

	@Test
	public void serverTapsAndDisconnectOpenSetup() {
		open();
		// The first four taps on the server entry start nothing; the fifth opens SetupActivity
		// with showLegacy set to true.
		for (int i = 0; i < 4; i++) {
			assertNull(click("prefServer"));
		}
		Intent legacy = click("prefServer");
		assertEquals(SetupActivity.class.getName(), legacy.getComponent().getClassName());
		assertTrue(legacy.getBooleanExtra("showLegacy", false));

		Intent disconnect = click("prefDisconnect");
		assertEquals(SetupActivity.class.getName(), disconnect.getComponent().getClassName());
		// Feeding back result 23 finishes the preferences screen and sets that same code as its
		// own result.
		shadowOf(activity).receiveResult(disconnect, 23, null);
		assertTrue(activity.isFinishing());
		assertEquals(23, shadowOf(activity).getResultCode());
	}
}
