// Stand-in for the C2DM push client (com.google.android.c2dm): the service that turns the push service's intents
// into onRegistered / onUnregistered / onError / onMessage, keeping the registration id in the prefs
// com.google.android.c2dm / dm_registration.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Routes registration replies to onError, or clears or saves the stored id before onUnregistered
 * or onRegistered, and messages to onMessage; unlike the C2DM library, SERVICE_NOT_AVAILABLE
 * schedules no retry.
 */
public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public void onRegistered(Context context, String registrationId) {
	}

	public void onUnregistered(Context context) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (error != null) {
				onError(context, error);
			} else if (intent.getStringExtra("unregistered") != null) {
				prefs(context).remove(C2DMessaging.REGISTRATION_KEY).remove(C2DMessaging.SENDER_KEY).commit();
				onUnregistered(context);
			} else if (registrationId != null) {
				prefs(context).putString(C2DMessaging.REGISTRATION_KEY, registrationId).commit();
				onRegistered(context, registrationId);
			}
		} else if (RECEIVE_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	private static android.content.SharedPreferences.Editor prefs(Context context) {
		return context.getSharedPreferences(C2DMessaging.PREFERENCES, Context.MODE_PRIVATE).edit();
	}
}
