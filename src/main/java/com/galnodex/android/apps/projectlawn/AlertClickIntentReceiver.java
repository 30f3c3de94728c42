/*
 * Handles broadcasts fired from earthquake alert notifications. The action string chooses between
 * clearing the stored alert state, opening the quake viewer app, or both in that order. If the
 * viewer is not installed, GoToMarketActivity is started instead. Alert state lives in the private
 * EAP_PREFS preferences file.
 */
package com.galnodex.android.apps.projectlawn;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galnodex.android.alerter.pro.utils.CommonUtil;

public class AlertClickIntentReceiver extends BroadcastReceiver {

	public static final String DELETE_ACTION = "delete_quake_alert";
	public static final String DELETE_AND_START_ACTION = "delete_and_start_quake_alert";
	public static final String START_ACTION = "start_quake_alert";
	/**
	 * Extra holding the selected quake IDs; it is forwarded unchanged to the viewer as its
	 * SELECTED_QUAKE extra, and only when present.
	 */
	public static final String SELECTED_EQIDS = "com.example.android.notifications.selected_eqids";

	public static SharedPreferences get(Context c) {
		return c.getSharedPreferences("EAP_PREFS", Context.MODE_PRIVATE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unknown actions are ignored. For DELETE_AND_START the alerts are cleared before the
		// viewer is launched.
		if (DELETE_ACTION.equals(intent.getAction())) {
			clearAlerts(context);
		} else if (DELETE_AND_START_ACTION.equals(intent.getAction())) {
			clearAlerts(context);
			startEarthquakeAlert(context, intent);			
		} else if (START_ACTION.equals(intent.getAction())) {
			startEarthquakeAlert(context, intent);
		}
	}

	private void startEarthquakeAlert(Context context, Intent intent) {
		if (CommonUtil.isEarthquakeAlertInstalled(context)) {
			String selected = intent.getStringExtra(SELECTED_EQIDS);
			Intent eaIntent = new Intent(Intent.ACTION_MAIN);
			if (selected != null) {
				eaIntent.putExtra("com.example.android.quake.SELECTED_QUAKE", selected);
			}
			eaIntent.setComponent(ComponentName.unflattenFromString("com.example.android.quake/.EarthquakeAlert"));
			eaIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The activity is started from a receiver, so NEW_TASK is required; SINGLE_TOP and
			// REORDER_TO_FRONT bring an existing viewer instance forward.
			eaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(eaIntent);
		} else {
			Intent i = new Intent(context, GoToMarketActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}		
	}
	
	private void clearAlerts(Context context) {
		SharedPreferences prefs = get(context);
		int numAlerts = prefs.getInt("numAlerts", 0);
		// Nothing is removed when the count is zero or absent, even if the other keys exist. Each
		// key is cleared with its own commit, so the four writes are not atomic.
		if (numAlerts > 0) {
			prefs.edit().putInt("numAlerts", 0).commit();
			prefs.edit().remove("previousAlerts").commit();
			prefs.edit().remove("previousAlertsV2").commit();
			prefs.edit().remove("currentEqIds").commit();
		}
	}

}
