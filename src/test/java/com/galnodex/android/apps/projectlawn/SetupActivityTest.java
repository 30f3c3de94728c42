/*
 * Drives SetupActivity through both ways of connecting. On the GCM path, connect starts the
 * REGISTER service, the delivered REGISTRATION puts the regId on the AlertServer and the status
 * reads Connected; disconnect unregisters and finishes with result 23. The legacy C2DM path is
 * shown only when the intent's showLegacy is true and needs a "com.google" account. With a token
 * the server gets the device's registration; without one, the app waits for the user's consent and
 * sends nothing. A stopped server yields the error status.
 */
package com.galnodex.android.apps.projectlawn;

import static com.galnodex.android.apps.projectlawn.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnodex.android.alerter.pro.utils.CommonUtil;
import com.galnodex.android.alerter.pro.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;

import alertserver.AlertServer;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
	private Activity activity;

	/**
	 * showLegacy comes from the starting intent; PreferencesActivity sets it to true on the fifth
	 * tap of its server entry.
	 */
	private void open(boolean showLegacy) {
		activity = Robolectric.buildActivity(SetupActivity.class,
				new Intent(app(), SetupActivity.class).putExtra("showLegacy", showLegacy)).setup().get();
	}

	private String status() {
		return ((TextView) activity.findViewById(R.id.status)).getText().toString();
	}

	@Test
	public void connectsAndDisconnectsThroughGcm() throws Exception {
		AlertServer server = server();
		open(false);
		assertEquals("Not connected", status());
		assertEquals(View.GONE, activity.findViewById(R.id.legacy).getVisibility());
		activity.findViewById(R.id.connect).performClick();
		// The REGISTER request is only peeked, not taken, so deliver can discard it before sending
		// the reply.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app()).peekNextStartedService().getAction());
		deliver(registration("registration_id", "reg-1"));
		assertTrue(server.gcm.containsKey("reg-1"));
		assertTrue(CommonUtil.isRegistered(app()));
		assertEquals("Connected", status());

		activity.findViewById(R.id.disconnect).performClick();
		// The unregister reply names the package instead of an id; after it, the server's entry is
		// gone and the app no longer counts as registered.
		deliver(registration("unregistered", "com.galnodex.android.apps.projectlawn"));
		assertFalse(server.gcm.containsKey("reg-1"));
		assertFalse(CommonUtil.isRegistered(app()));
		assertTrue(activity.isFinishing());
		// 23 is the result code that makes the filter list and the preferences screen finish.
		assertEquals(23, shadowOf(activity).getResultCode());
	}

	@Test
	public void connectingWithoutTheServerShowsTheError() throws Exception {
		server();
		// Stopping the server makes the /register post fail, so the app shows the error and does
		// not count as registered.
		stopServer();
		open(false);
		activity.findViewById(R.id.connect).performClick();
		deliver(registration("registration_id", "reg-1"));
		assertEquals("Connection error, try again later", status());
		assertFalse(CommonUtil.isRegistered(app()));
	}

	private Account legacyConnect() throws Exception {
		// Adds a "com.google" account for the legacy path; the legacy checkbox must be visible
		// with showLegacy true, and it is checked before connecting.
		Account account = new Account("user@example.com", "com.google");
		shadowOf(AccountManager.get(app())).addAccount(account);
		open(true);
		CheckBox legacy = (CheckBox) activity.findViewById(R.id.legacy);
		assertEquals(View.VISIBLE, legacy.getVisibility());
		legacy.setChecked(true);
		activity.findViewById(R.id.connect).performClick();
		return account;
	}

	@Test
	public void legacyConnectsThroughC2dmWithTheAccountsToken() throws Exception {
		AlertServer server = server();
		// The ANDROID_ID set here is the deviceId the server keys c2dm entries by.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		Account account = legacyConnect();
		// The token is set after connect but before the REGISTRATION arrives, so the background
		// request can use it.
		AccountManager.get(app()).setAuthToken(account, "ah", "token-1");
		deliver(registration("registration_id", "c2dm-1"));
		// Registration runs off the main thread, so await polls until the regId is stored.
		await(() -> "c2dm-1".equals(Prefs.get(app()).getString(CommonUtil.PREF_REG_ID, null)));
		assertEquals("c2dm-1", server.c2dm.get("device-1").get("devregid"));
		// The status broadcast follows the stored regId from the same background thread.
		await(() -> "Connected".equals(status()));
		assertTrue(CommonUtil.isRegistered(app()));

		// The filter list then tells the server the smallest magnitude through C2DM's path.
		freshDatabase();
		save(1, 3.5f, Filter.WORLDWIDE);
		Robolectric.buildActivity(FilterListActivity.class).setup();
		await(() -> "3.5".equals(server.c2dm.get("device-1").get("magnitude")));
	}

	@Test
	public void legacyConnectWaitsForTheUsersConsent() throws Exception {
		AlertServer server = server();
		legacyConnect();
		ShadowAccountManager accounts = shadowOf(AccountManager.get(app()));
		// With an authenticator added but no token set, the token request starts an activity
		// instead of returning a token, and await waits for that start.
		accounts.addAuthenticator("com.google");
		deliver(registration("registration_id", "c2dm-2"));
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		// Waits half a second and runs the looper so that any late background request could reach
		// the server; none does, the status stays Connecting... and no regId is stored.
		Thread.sleep(500);
		idle();
		assertTrue(server.c2dm.isEmpty());
		assertEquals("Connecting...", status());
		assertNull(Prefs.get(app()).getString(CommonUtil.PREF_REG_ID, null));
	}
}
