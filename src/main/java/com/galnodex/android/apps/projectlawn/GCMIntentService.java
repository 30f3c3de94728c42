package com.galnodex.android.apps.projectlawn;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.galnodex.android.alerter.pro.utils.CommonUtil;
import com.galnodex.android.alerter.pro.utils.NotificationUtils;
import com.galnodex.android.alerter.pro.utils.QuakeUtils;
import com.galnodex.android.alerter.pro.utils.ServerUtilities;

import java.util.List;

/**
 * Takes GCM's intents: (un)registrations go to the alert server, pushed quakes that pass the user's filters become
 * notifications.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The extra holding quakes in the CSV format of QuakeUtils.createFromString2; "sel" holds the C2DM format.
	 */
	public static final String EXTRA_CSV = "csv";

	public GCMIntentService() {
		super(CommonUtil.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Intent updateUIIntent = new Intent("com.example.quake.UPDATE_UI");
		updateUIIntent.putExtra(ServerUtilities.STATUS_EXTRA, ServerUtilities.ERROR_STATUS);
		context.sendBroadcast(updateUIIntent);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String sel = intent.getStringExtra("sel");
		String csv = intent.getStringExtra(EXTRA_CSV);
		List<Quake> quakes;
		if (sel != null && sel.length() > 0) {
			quakes = QuakeUtils.createFromString(sel);
		} else if (csv != null && csv.length() > 0) {
			quakes = QuakeUtils.createFromString2(csv);
		} else {
			return;
		}
		for (Quake quake : QuakeUtils.applyUserFilters(context, quakes)) {
			NotificationUtils.generateNotification(context, quake.region, quake.mag, quake.date, quake.matchingFilter, quake.eqid);
		}
	}
}
