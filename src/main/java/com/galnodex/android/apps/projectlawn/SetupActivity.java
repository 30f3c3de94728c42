package com.galnodex.android.apps.projectlawn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.google.android.gcm.GCMRegistrar;
import com.galnodex.android.alerter.pro.utils.CommonUtil;
import com.galnodex.android.alerter.pro.utils.ServerUtilities;
import com.galnodex.android.alerter.pro.utils.UIUtils;

/**
 * Connects the device to the alert server through GCM, or through C2DM when the legacy option (shown with the
 * extra "showLegacy") forces it, and disconnects it. Shows the status each UPDATE_UI broadcast carries; once
 * disconnected it returns UIUtils.EXIT_ON_DISCONNECT.
 */
public class SetupActivity extends ActionBarActivity {
	private TextView status;

	private final BroadcastReceiver updateUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// C2DM's error broadcast carries no status.
			switch (intent.getIntExtra(ServerUtilities.STATUS_EXTRA, ServerUtilities.ERROR_STATUS)) {
				case ServerUtilities.REGISTERED_STATUS:
					status.setText("Connected");
					break;
				case ServerUtilities.AUTH_ERROR_STATUS:
					status.setText("The server refused the Google account");
					break;
				case ServerUtilities.UNREGISTERED_STATUS:
					status.setText("Disconnected");
					SetupActivity.this.setResult(UIUtils.EXIT_ON_DISCONNECT);
					finish();
					break;
				default:
					status.setText("Connection error, try again later");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		status = (TextView) findViewById(R.id.status);
		status.setText(CommonUtil.isRegistered(this) ? "Connected" : "Not connected");

		CheckBox legacy = (CheckBox) findViewById(R.id.legacy);
		if (getIntent().getBooleanExtra("showLegacy", false)) {
			legacy.setVisibility(View.VISIBLE);
			legacy.setChecked(CommonUtil.getForceC2DM(this));
		}
		legacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CommonUtil.setForceC2DM(SetupActivity.this, isChecked);
			}
		});

		findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				status.setText("Connecting...");
				if (CommonUtil.getForceC2DM(SetupActivity.this)) {
					CommonUtil.setUsingC2DM(SetupActivity.this);
					CommonUtil.setGoogleAccount(SetupActivity.this);
					C2DMessaging.register(SetupActivity.this, DeviceRegistrar.SENDER_ID);
				} else {
					GCMRegistrar.register(SetupActivity.this, CommonUtil.SENDER_ID);
				}
			}
		});
		findViewById(R.id.disconnect).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				status.setText("Disconnecting...");
				if (CommonUtil.getGCMPref(SetupActivity.this)) {
					GCMRegistrar.unregister(SetupActivity.this);
				} else {
					C2DMessaging.unregister(SetupActivity.this);
				}
			}
		});

		IntentFilter filter = new IntentFilter("com.example.quake.UPDATE_UI");
		filter.addAction("com.galnodex.quake.UPDATE_UI");
		filter.addAction("com.google.ctp.UPDATE_UI");
		registerReceiver(updateUIReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateUIReceiver);
		super.onDestroy();
	}
}
