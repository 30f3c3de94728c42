// Stand-in for the GCM push client (com.google.android.gcm), which no registry serves: asks the push service,
// a host that nothing here answers, for a (un)registration, and keeps the registration id that GCMBaseIntentService
// stores and whether the app's server holds it. C2DM's intents carry the same actions: only the client that asked,
// and has not been unregistered, takes them.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {
	private static final String REG_ID = "regId";
	private static final String ON_SERVER = "onServer";
	private static final String SENDER = "sender";

	public static void register(Context context, String... senderIds) {
		String senders = android.text.TextUtils.join(",", senderIds);
		prefs(context).edit().putString(SENDER, senders).commit();
		Intent intent = request(context, "com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", senders);
		context.startService(intent);
	}

	public static void unregister(Context context) {
		context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	/** The registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	static boolean isInUse(Context context) {
		return prefs(context).contains(SENDER);
	}

	/** Stores the new id, and forgets the request with it once unregistered; returns the old id. */
	static String setRegistrationId(Context context, String regId) {
		String old = getRegistrationId(context);
		SharedPreferences.Editor editor = prefs(context).edit().putString(REG_ID, regId);
		if (regId.length() == 0) editor.remove(SENDER);
		editor.commit();
		return old;
	}

	private static Intent request(Context context, String action) {
		Intent intent = new Intent(action).setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
