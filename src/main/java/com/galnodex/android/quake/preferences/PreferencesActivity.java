/*
 * Builds the settings screen from an XML preference resource under a toolbar whose back icon
 * closes it, and fills in the summaries for the version, notification server and registration id.
 * Taps on keyed preferences go to onPreferenceTreeClick, which opens other activities or dialogs
 * or runs a connection check. Setup screens started from here report back through
 * onActivityResult, which passes the disconnect code on to this screen's caller and closes the
 * screen. A tap counter on the server entry is shared by onPreferenceTreeClick and onPause. Five
 * taps open setup with its legacy options, and the counter is cleared whenever the screen pauses.
 */
package com.galnodex.android.quake.preferences;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.galnodex.android.alerter.pro.utils.CommonUtil;
import com.galnodex.android.alerter.pro.utils.FeedbackUtils;
import com.galnodex.android.alerter.pro.utils.Settings;
import com.galnodex.android.alerter.pro.utils.UIUtils;
import com.galnodex.android.alerter.pro.utils.VerifyUtils;
import com.galnodex.android.apps.projectlawn.ChangelogActivity;
import com.galnodex.android.apps.projectlawn.FilterListActivity;
import com.galnodex.android.apps.projectlawn.R;
import com.galnodex.android.apps.projectlawn.SetupActivity;
import com.galnodex.android.apps.projectlawn.WebViewActivity;
import com.galnodex.android.apps.projectlawn.WhatsNew;

public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Counts taps on the server entry. It returns to zero when it reaches five and in onPause, so
	 * all five taps must happen while the screen stays in the foreground.
	 */
	private int c2dmDebugCounter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preferences);
		Toolbar actionbar = (Toolbar) findViewById(R.id.actionbar);
		actionbar.setTitle(getResources().getString(R.string.settings));
		actionbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
		actionbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Load preferences
		addPreferencesFromResource(R.xml.preferences);

		// Put version string
		findPreference("prefVersion").setSummary(FilterListActivity.getVersionString(this) + (Settings.FREE ? " Free" : " Pro"));

		// Put GCM/C2DM notification server
		final String registrationId = GCMRegistrar.getRegistrationId(this);
		// An empty id shows the not-connected text; otherwise the stored GCM flag chooses between
		// the GCM and C2DM labels.
		findPreference("prefServer").setSummary( (registrationId.length() == 0) ? "Not connected yet" : (CommonUtil.getGCMPref(this)) ? "GCM" : "C2DM");

		// Put registration id
		final Preference regIdPref = findPreference("prefRegId");
		regIdPref.setSummary( (registrationId.length() == 0) ? "Not registered yet" : registrationId);
		// The copy handler is installed only when an id exists, so long presses do nothing special
		// while the app is unregistered.
		if(registrationId.length() > 0) {
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter items are the Preference objects themselves, so an identity
					// check against regIdPref finds the registration row. Returning false for
					// other rows leaves the long press unconsumed.
					Preference pref = (Preference) ((ListView) parent).getAdapter().getItem(position);
					if(pref == regIdPref) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Registration ID", registrationId);
						clipboard.setPrimaryClip(clip);
						Toast.makeText(getBaseContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
						return true;
					}
					return false;
				}
			});
		}
	}


	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();

		// Calling equals on the constant means a preference with no key cannot throw. Unmatched
		// keys fall through, and the method still returns true for every click.
		if ("prefDisconnect".equals(key)) {
			// Request code 0 is also used by the legacy path; onActivityResult looks only at the
			// result code.
			startActivityForResult(new Intent(this, SetupActivity.class), 0);
		} else if ("prefFeedback".equals(key)) {
			AlertDialog.Builder checkFAQ = new AlertDialog.Builder(this);
			checkFAQ.setMessage("Make sure to check F.A.Q. before sending feedback");
			checkFAQ.setNeutralButton("Check F.A.Q.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					startFAQWebView();
				}
			});
			checkFAQ.setPositiveButton("Send email", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {				
					FeedbackUtils.send(PreferencesActivity.this);
				}
			});
			checkFAQ.show();
		} else if ("prefChangelog".equals(key)) {
			startActivity(new Intent(this, ChangelogActivity.class));
		} else if ("prefWhatNew".equals(key)) {
			WhatsNew.show(this, FilterListActivity.getVersionString(this));
		} else if ("prefServer".equals(key)) {
			c2dmDebugCounter++;
			// Example: the fifth tap raises the counter to 5, which resets it to 0 and opens setup
			// with showLegacy set. Taps one to four show nothing.
			if (c2dmDebugCounter >= 5) {
				c2dmDebugCounter = 0; //reset counter
				Intent intent = new Intent(this, SetupActivity.class);
				intent.putExtra("showLegacy", true); //show legacy options
				startActivityForResult(intent, 0);
			}
		} else if ("prefFAQ".equals(key)) {
			startFAQWebView();
		} else if ("prefVerifyConnection".equals(key)) {
			VerifyUtils.checkForServerConnection(this);
		}

		return true;
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// EXIT_ON_DISCONNECT is handed back to this screen's caller and the screen closes. Other
		// result codes are ignored here.
		case UIUtils.EXIT_ON_DISCONNECT:
			//pass the result on to the caller and close
			setResult(UIUtils.EXIT_ON_DISCONNECT);
			finish();
			break;
		}

		// The base handler is called after the switch, even when finish() has already been
		// requested.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startFAQWebView() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "Frequently Asked Questions");
		// Settings.FREE chooses the FAQ page for the free edition or the pro edition.
		if (Settings.FREE) {
			intent.putExtra("url", "http://quakeapp.example/android/alerter-free/faq.html");
		} else {
			intent.putExtra("url", "http://quakeapp.example/android/alerter-pro/faq.html");			
		}
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		// Clearing here drops a partial tap count whenever the screen leaves the foreground.
		c2dmDebugCounter = 0;
		super.onPause();
	}

}
