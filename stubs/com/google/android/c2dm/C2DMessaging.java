// Stand-in for the C2DM push client (com.google.android.c2dm), which no registry serves: asks the push service,
// a host that nothing here answers, for a (un)registration; C2DMBaseReceiver stores the id where CommonUtil reads it.
// GCM's intents carry the same actions: only the client that asked, and has not been unregistered, takes them.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMessaging {
	static final String PREFERENCES = "com.google.android.c2dm";
	static final String REGISTRATION_KEY = "dm_registration";
	static final String SENDER_KEY = "sender";

	public static void register(Context context, String senderId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(SENDER_KEY, senderId).commit();
		Intent intent = request(context, "com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}

	public static void unregister(Context context) {
		context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	static boolean isInUse(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).contains(SENDER_KEY);
	}

	static Intent request(Context context, String action) {
		Intent intent = new Intent(action).setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}
}
