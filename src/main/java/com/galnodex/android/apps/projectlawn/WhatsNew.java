package com.galnodex.android.apps.projectlawn;

import android.app.Activity;

import com.galnodex.android.alerter.pro.utils.BetterDialog;

/**
 * The what's-new dialog.
 */
public class WhatsNew {
	public static void show(Activity activity, String version) {
		BetterDialog.show("What's new in " + version, activity, null,
				"Alerts arrive through <b>GCM</b>: faster and more reliable.",
				"<b>Custom locations</b>: draw a circle on the map and get alerts for quakes inside it.",
				"Each filter has its <b>own alert</b>: ringtone, vibrate, lights and a silent period.",
				"New quakes are <b>grouped</b> in one notification.");
	}
}
