// Stand-in for the C2DM push client (com.google.android.c2dm): hands the push service's REGISTRATION and RECEIVE
// intents to the app's C2DMReceiver service while the app uses C2DM.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (C2DMessaging.isInUse(context))
			context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".C2DMReceiver"));
	}
}
