/*
 * Opens the private EAP_PREFS file that holds alert history and server-sync keys.
 */
package com.galnodex.android.alerter.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences("EAP_PREFS", Context.MODE_PRIVATE);
    }
	
}
