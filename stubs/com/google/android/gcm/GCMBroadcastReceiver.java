// Stand-in for the GCM push client (com.google.android.gcm): hands the push service's REGISTRATION and RECEIVE
// intents to the app's GCMIntentService while the app uses GCM.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (GCMRegistrar.isInUse(context))
			context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
