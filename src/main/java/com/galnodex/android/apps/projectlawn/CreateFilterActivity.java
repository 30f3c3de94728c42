/*
 * Lets the user create a new alert filter or edit one passed in the launching intent's "filter"
 * extra. A filter pairs a minimum magnitude and a location mode with ringtone, vibrate, lights and
 * silent-period options. onCreate first binds the widgets and applies defaults from shared
 * preferences in setupSettingsActions, then overwrites them from the filter being edited.
 * buildFilter reads every widget back into a Filter and returns null after showing an error toast
 * when the input is incomplete. Results from the ringtone picker and the custom-location screen
 * come back through onActivityResult and update the button text and selectedArea that buildFilter
 * later reads.
 */
package com.galnodex.android.apps.projectlawn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galnodex.android.alerter.pro.locations.CustomGeographicArea;
import com.galnodex.android.alerter.pro.locations.GeographicArea;
import com.galnodex.android.alerter.pro.locations.NearMeArea;
import com.galnodex.android.alerter.pro.locations.WorldwideArea;
import com.galnodex.android.alerter.pro.map.CreateCustomLocationActivity;
import com.galnodex.android.alerter.pro.utils.BetterDialog;
import com.galnodex.android.alerter.pro.utils.CustomLocationHelper;
import com.galnodex.android.alerter.pro.utils.FilterDatabase;
import com.galnodex.android.alerter.pro.utils.NotificationUtils;
import com.galnodex.android.alerter.pro.utils.Settings;
import com.galnodex.android.alerter.pro.utils.ToastUtils;
import com.galnodex.android.alerter.pro.utils.UIUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreateFilterActivity extends ActionBarActivity {
	/**
	 * Same object as the activity; inner listeners use it wherever a Context is needed.
	 */
	protected Context context;
	private Button fromButton;
	private Button toButton;

	/**
	 * The silent-period bounds are kept in 24-hour form (0 to 23 and 0 to 59). They start at the
	 * current time and change only through the time pickers or prefillSettings.
	 */
	private int mFromHour;
	private int mFromMinute;
	private int mToHour;
	private int mToMinute;
	private Spinner magSpinner;

	private CheckBox ringtoneCheckbox;
	private Button ringtoneButton;
	private CheckBox vibrateCheckbox;
	private CheckBox vibrateMagCheckbox;
	private CheckBox lightsCheckbox;
	private CheckBox lightsMagCheckbox;
	private CheckBox silenceCheckbox;

	/**
	 * Request codes that onActivityResult uses to tell the ringtone picker's result from the
	 * custom-location screen's.
	 */
	private static final int RINGTONE_PICKER = 12;
	private static final int CREATE_CUSTOM_LOCATION_CODE = 22;
	/**
	 * Stays -1 for a new filter. When editing, it holds the edited filter's id, so buildFilter
	 * reuses that id instead of minting a new one.
	 */
	private long editIndex = -1;
	private RadioGroup location;
	private RadioButton customRadioButton;
	/**
	 * The custom area last picked from the dialog or the creation screen, or loaded from the
	 * edited filter. buildFilter requires it when the custom radio button is checked.
	 */
	private GeographicArea selectedArea;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_filter);
		context = this;

		// Must run before the edit branch below, because prefilling uses the widgets bound here
		// and must override the preference defaults.
		setupSettingsActions();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Serializable serializableExtra = extras.getSerializable("filter");
			if (serializableExtra != null && serializableExtra instanceof Filter) {
				Filter filterToEdit = ((Filter) serializableExtra);
				getSupportActionBar().setTitle("Edit filter");

				String[] stringArray = getResources().getStringArray(R.array.filterMagValues);
				for (int i = 0; i < stringArray.length; i++) {
					// Matches the magnitude's string form against the value array, so 2.5 gives
					// "2.5". If nothing matches, the spinner keeps its default selection.
					if (stringArray[i].equals("" + filterToEdit.getMagnitude())) {
						magSpinner.setSelection(i);
						break;
					}
				}

				// The same location modes buildFilter writes. CUSTOM casts the stored location to
				// CustomGeographicArea.
				switch (filterToEdit.getLocationMode()) {
					case Filter.NEAR_ME:
						location.check(R.id.near_me);
						break;
					case Filter.CUSTOM:
						location.check(R.id.custom);
						CustomGeographicArea customLocation = (CustomGeographicArea) filterToEdit.getLocation();
						selectedArea = customLocation;
						updateCustomLocationText(customLocation);
						break;
					case Filter.WORLDWIDE:
					default:
						location.check(R.id.worldwide);
				}

				prefillSettings(filterToEdit);

				editIndex = filterToEdit.getId();
			}
		}

		ClickableSpan myClickable = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showTips();
			}

		};

		String needHelpText = getResources().getString(R.string.need_help);
		SpannableString text = new SpannableString(needHelpText);
		// The clickable span covers all but the first and last character, so a 10-character string
		// is clickable from index 1 to 8.
		text.setSpan(myClickable, 1, needHelpText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView selectTextView = (TextView) findViewById(R.id.need_help);
		selectTextView.setText(text);
		final MovementMethod movementMethod = selectTextView.getMovementMethod();
		// ClickableSpan only gets taps when the TextView uses a LinkMovementMethod, so one is
		// installed unless it is already there or link clicks are turned off.
		if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) && selectTextView.getLinksClickable()) {
			selectTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		Button exit = (Button) findViewById(R.id.back);
		exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A null result means validation failed and a toast was already shown, so the
				// screen stays open for correction.
				Filter filter = buildFilter();
				if (filter != null) {
					// The filter is stored under its id together with its toString form.
					FilterDatabase.get(context).insertHistory(filter.getId(), filter.toString());
					finish();
				}
			}
		});

		Button testButton = (Button) findViewById(R.id.testButton);
		testButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Filter filter = buildFilter();
				if (filter != null) {
					// Builds a notification from the current, unsaved settings so the user can
					// preview the alert. The date is now and the remaining arguments are fixed.
					NotificationUtils.generateNotification(getBaseContext(), "Test quake", filter.getMagnitude(), new Date(), filter, "123");
				}
			}
		});
	}

	protected void showTips() {
		BetterDialog.show(this,
				"For each filter, you can specify the alert to use a <b>ringtone</b>, <b>vibrate</b>, or flash the phone <b>lights</b>.",
				"The vibrate based on magnitude will vibrate your phone the number of times as the quake magnitude.",
				"The <b>silent period</b> will shut off any ringtone or vibration settings during the times specified.");
	}

	/**
	 * Returns null, and shows a toast, when no location is chosen, when custom is chosen without
	 * an area, or when the silent period is on but a bound is unset.
	 */
	private Filter buildFilter() {

		// Magnitude spinner
		String mag = (String) magSpinner.getSelectedItem();
		// Drops the last character of the entry before parsing, so "2.5+" becomes 2.5f.
		Float magF = Float.parseFloat(mag.substring(0, mag.length() - 1));

		GeographicArea streamArea;
		int locationMode = Filter.WORLDWIDE;
		int radioButtonID = location.getCheckedRadioButtonId();
		if (radioButtonID < 0) {
			ToastUtils.showErrorToast(CreateFilterActivity.this, "Please select a location", Toast.LENGTH_SHORT);
			return null;
		}
		switch (radioButtonID) {
			case R.id.near_me:
				locationMode = Filter.NEAR_ME;
				streamArea = new NearMeArea();
				break;
			case R.id.custom:
				locationMode = Filter.CUSTOM;
				if (selectedArea != null) {
					streamArea = selectedArea;
				} else {
					// Clearing the group makes the user pick custom again, which is how an area
					// gets chosen.
					location.check(-1);
					ToastUtils.showErrorToast(CreateFilterActivity.this, "Please select a location", Toast.LENGTH_SHORT);
					return null;
				}
				break;
			case R.id.worldwide:
			default:
				locationMode = Filter.WORLDWIDE;
				streamArea = new WorldwideArea();
				break;
		}

		// Sound settings
		boolean useSound = ringtoneCheckbox.isChecked();
		String ringtone = ringtoneButton.getText().toString();
		boolean useVibrate = vibrateCheckbox.isChecked();
		boolean useMagVibrate = vibrateMagCheckbox.isChecked();
		boolean useLights = lightsCheckbox.isChecked();
		boolean useMagLights = lightsMagCheckbox.isChecked();

		// Silence settings
		boolean silentMode = silenceCheckbox.isChecked();
		// The literal button text "Choose" means the time was never set.
		if (silentMode && (fromButton.getText().toString().equals("Choose") || toButton.getText().toString().equals("Choose"))) {
			ToastUtils.showErrorToast(CreateFilterActivity.this, "Silent Time must have both time ranges set.", Toast.LENGTH_SHORT);
			return null;
		}
		String fromTime, toTime;
		if (fromButton.getText().toString().equals("Choose")) {
			// An unset bound is stored as the literal "Choose", which prefillSettings recognizes
			// when the filter is edited later.
			fromTime = fromButton.getText().toString();
		} else {
			// Stored without zero padding, so 7:05 becomes "7:5". prefillSettings splits on ":"
			// and parses both parts back to 7 and 5.
			fromTime = mFromHour + ":" + mFromMinute;
		}
		if (toButton.getText().toString().equals("Choose")) {
			toTime = toButton.getText().toString();
		} else {
			toTime = mToHour + ":" + mToMinute;
		}

		// Generate the filter
		long id;
		if (editIndex > 0) {
			id = editIndex;
		} else {
			// A new filter's id is the creation time in milliseconds.
			id = System.currentTimeMillis();
		}
		return new Filter(id, magF, streamArea, locationMode, useSound, ringtone, useVibrate, useMagVibrate, useLights, useMagLights, silentMode,
				fromTime, toTime);
	}

	private void setupSettingsActions() {
		magSpinner = (Spinner) findViewById(R.id.magnitudeSpinner);
		if (Settings.FREE) {
			// The custom adapter is only used when Settings.FREE is set, so that its drop-down can
			// grey out the entries the free build excludes.
			MagSpinnerAdapter adapter = new MagSpinnerAdapter(context, R.layout.mag_spinner_dropdown, Arrays.asList(getResources().getStringArray(
					R.array.filterMagArray)));
			magSpinner.setAdapter(adapter);
		}

		location = (RadioGroup) findViewById(R.id.launch_mode_radio);
		customRadioButton = ((RadioButton) findViewById(R.id.custom));

		ringtoneCheckbox = (CheckBox) findViewById(R.id.ringtoneCheckbox);
		ringtoneButton = (Button) findViewById(R.id.ringtoneButton);
		vibrateCheckbox = (CheckBox) findViewById(R.id.vibrateCheckbox);
		vibrateMagCheckbox = (CheckBox) findViewById(R.id.vibrateMagCheckbox);
		lightsCheckbox = (CheckBox) findViewById(R.id.lightsCheckbox);
		lightsMagCheckbox = (CheckBox) findViewById(R.id.lightsMagCheckbox);

		silenceCheckbox = (CheckBox) findViewById(R.id.silenceCheckBox);
		fromButton = (Button) findViewById(R.id.fromButton);
		toButton = (Button) findViewById(R.id.toButton);

		// Vibrate and vibrate-by-magnitude act as a pair where at most one stays checked. Checking
		// one unchecks the other, because setChecked(!true) passes false. These are click
		// listeners, so setChecked calls elsewhere skip this rule.
		vibrateCheckbox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (vibrateCheckbox.isChecked() && vibrateMagCheckbox.isChecked()) {
					vibrateMagCheckbox.setChecked(!vibrateCheckbox.isChecked());
				}
			}
		});
		vibrateMagCheckbox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (vibrateCheckbox.isChecked() && vibrateMagCheckbox.isChecked()) {
					vibrateCheckbox.setChecked(!vibrateMagCheckbox.isChecked());
				}
			}
		});

		// Gives the two lights options the same one-or-the-other rule as the vibrate pair.
		lightsCheckbox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (lightsCheckbox.isChecked() && lightsMagCheckbox.isChecked()) {
					lightsMagCheckbox.setChecked(!lightsCheckbox.isChecked());
				}
			}
		});

		lightsMagCheckbox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (lightsCheckbox.isChecked() && lightsMagCheckbox.isChecked()) {
					lightsCheckbox.setChecked(!lightsMagCheckbox.isChecked());
				}
			}
		});

		// The ringtone button is usable only while sound is on. The same applies to the time
		// buttons and the silence checkbox below.
		ringtoneCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ringtoneButton.setEnabled(isChecked);
			}
		});

		silenceCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fromButton.setEnabled(isChecked);
				toButton.setEnabled(isChecked);
			}
		});

		ringtoneButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String defaultRingtoneString = ringtoneButton.getText().toString();

				Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				// The type flags are OR-ed, so the picker offers both ringtones and notification
				// sounds.
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION);
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Choose sound");
				// The button's text is the chosen sound's URI string, so that sound is
				// preselected. "Choose" means none was chosen, so no existing URI is passed.
				if (!defaultRingtoneString.equals("Choose")) {
					i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(defaultRingtoneString));
				} else {
					i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
				}
				startActivityForResult(i, RINGTONE_PICKER);
			}
		});

		final Calendar c = Calendar.getInstance();
		// Both pickers first open at the current hour and minute.
		mFromHour = mToHour = c.get(Calendar.HOUR_OF_DAY);
		mFromMinute = mToMinute = c.get(Calendar.MINUTE);

		fromButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Dialog d = new TimePickerDialog(context, mFromTimeSetListener, mFromHour, mFromMinute, DateFormat.is24HourFormat(context));
				d.show();
			}
		});
		toButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Dialog d = new TimePickerDialog(context, mToTimeSetListener, mToHour, mToMinute, DateFormat.is24HourFormat(context));
				d.show();
			}
		});

		// Default settings from Preferences:
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean vibrate = prefs.getBoolean("vibrateNotification", false);
		boolean vibrateMag = prefs.getBoolean("vibrateMagNotification", false);
		boolean defaultSound = prefs.getBoolean("prefAlertSound", false);
		boolean customSound = prefs.getBoolean("prefAlertSoundCustom", false);
		String ringtone = prefs.getString("prefAlertSoundCustomRingtone", null);
		vibrateCheckbox.setChecked(vibrate);
		vibrateMagCheckbox.setChecked(vibrateMag);
		// If both vibrate preferences are on, vibrate-by-magnitude takes priority.
		if (vibrateMag)
			vibrateCheckbox.setChecked(false);
		// A custom sound preference turns sound on and shows its stored ringtone. Otherwise the
		// default-sound preference decides the checkbox.
		if (customSound) {
			ringtoneCheckbox.setChecked(customSound);
			ringtoneButton.setText(ringtone);
		} else {
			ringtoneCheckbox.setChecked(defaultSound);
		}
		// These listeners fire only when the checked state actually changes, so enabled states are
		// set explicitly to match whatever state the checkboxes now have.
		fromButton.setEnabled(silenceCheckbox.isChecked());
		toButton.setEnabled(silenceCheckbox.isChecked());
		ringtoneButton.setEnabled(ringtoneCheckbox.isChecked());
	}

	private void prefillSettings(Filter filter) {
		// Sound settings
		ringtoneCheckbox.setChecked(filter.isUseRingtone());
		// Done by hand because the checked-change listener does not fire when the state stays the
		// same.
		ringtoneButton.setEnabled(ringtoneCheckbox.isChecked());
		ringtoneButton.setText(filter.getRingtone());
		vibrateCheckbox.setChecked(filter.isUseVibrate());
		vibrateMagCheckbox.setChecked(filter.isUseMagVibrate());
		lightsCheckbox.setChecked(filter.isUseLights());
		lightsMagCheckbox.setChecked(filter.isUseMagLights());

		// Silence settings
		silenceCheckbox.setChecked(filter.isUseSilentMode());
		fromButton.setEnabled(silenceCheckbox.isChecked());
		toButton.setEnabled(silenceCheckbox.isChecked());

		String silentFromTime = filter.getSilentFromTime();
		if (silentFromTime.equals("Choose")) {
			fromButton.setText(silentFromTime);
		} else {
			// Expects the "hour:minute" form written by buildFilter, for example "22:30" giving 22
			// and 30.
			String[] tokens = silentFromTime.split(":");
			mFromHour = Integer.parseInt(tokens[0]);
			mFromMinute = Integer.parseInt(tokens[1]);
			updateDisplay(fromButton, mFromHour, mFromMinute);
		}

		String silentToTime = filter.getSilentToTime();
		if (silentToTime.equals("Choose")) {
			toButton.setText(silentToTime);
		} else {
			String[] tokens = silentToTime.split(":");
			mToHour = Integer.parseInt(tokens[0]);
			mToMinute = Integer.parseInt(tokens[1]);
			updateDisplay(toButton, mToHour, mToMinute);
		}
	}

	// Called when the time is set from the Popup
	private TimePickerDialog.OnTimeSetListener mFromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mFromHour = hourOfDay;
			mFromMinute = minute;
			updateDisplay(fromButton, mFromHour, mFromMinute);
		}
	};

	// Called when the time is set from the Popup
	private TimePickerDialog.OnTimeSetListener mToTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mToHour = hourOfDay;
			mToMinute = minute;
			updateDisplay(toButton, mToHour, mToMinute);
		}
	};

	/**
	 * Shows the time as zero-padded "HH:mm" in 24-hour mode. In 12-hour mode it adds an AM/PM
	 * marker: 0 gives 12 AM, 9 gives 09 AM, 12 gives 12 PM and 13 gives 01 PM.
	 */
	private void updateDisplay(Button button, int hour, int minute) {
		if (DateFormat.is24HourFormat(CreateFilterActivity.this)) {
			button.setText(new StringBuilder().append(pad(hour)).append(":").append(pad(minute)));
		} else {
			int hour_out;
			boolean am = true;
			if (hour < 12) {
				hour_out = hour;
			} else {
				hour_out = hour > 12 ? hour - 12 : hour;
				am = false;
			}
			// Midnight, whether passed as 0 or 24, is shown as 12 AM instead of 00 or 24.
			if (hour == 0 || hour == 24) {
				hour_out = 12;
				am = true;
			}
			button.setText(new StringBuilder().append(pad(hour_out)).append(":").append(pad(minute)).append(" ")
					.append(DateUtils.getAMPMString(am ? 0 : 1)));
		}
	}

	/**
	 * Pads single digits to two characters, so 5 becomes "05" and 15 stays "15".
	 */
	private static String pad(int c) {
		String s;
		if (c >= 10)
			s = String.valueOf(c);
		else
			s = "0" + String.valueOf(c);
		return s;
	}

	public void onCustomLocationClick(View v) {
		final CharSequence[] items = CustomLocationHelper.createCustomLocationList(this);
		// When the list has one entry, the dialog's first-row action (creating a new location) is
		// the only choice, so the creation screen opens directly.
		if (items.length == 1) {
			Intent intent = new Intent(CreateFilterActivity.this, CreateCustomLocationActivity.class);
			startActivityForResult(intent, CREATE_CUSTOM_LOCATION_CODE);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select a location");
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						Intent intent = new Intent(CreateFilterActivity.this, CreateCustomLocationActivity.class);
						startActivityForResult(intent, CREATE_CUSTOM_LOCATION_CODE);
						overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					} else {
						// Later rows are saved areas, and each is looked up by its displayed
						// label.
						CustomGeographicArea geographicArea = CustomLocationHelper.getCustomGeographicArea(context, items[item].toString());
						selectedArea = geographicArea;
						updateCustomLocationText(geographicArea);
					}
					dialog.dismiss();
				}
			});

			builder.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RINGTONE_PICKER && resultCode == RESULT_OK) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// When the user picks the silent option, the picker returns no URI, and the button
			// keeps its previous text.
			if (uri != null) {
				ringtoneButton.setText(uri.toString());
			}
		}
		if (requestCode == CREATE_CUSTOM_LOCATION_CODE) {
			if (resultCode == RESULT_OK) {
				// The creation screen returns the new area's name, which is then resolved to the
				// stored area the same way the dialog does it.
				String resultLocation = data.getStringExtra("name");
				CustomGeographicArea geographicArea = CustomLocationHelper.getCustomGeographicArea(context, resultLocation);
				selectedArea = geographicArea;
				updateCustomLocationText(geographicArea);
			} else if (resultCode == RESULT_CANCELED) {
				// After a cancel, the custom radio button is unchecked so the form does not look
				// as if a new area was chosen.
				location.check(-1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateCustomLocationText(CustomGeographicArea geographicArea) {
		// The radio button's label shows the chosen area, for example "Custom - " followed by the
		// area's UI text.
		customRadioButton.setText("Custom - " + geographicArea.forUI());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!Settings.FREE) {
			// The upgrade item is hidden unless Settings.FREE is set.
			menu.findItem(R.id.upgrade).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_filter_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item handled here counts as consumed. Unknown items go to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.tips:
				showTips();
				break;
			case R.id.manage_locations:
				startActivity(new Intent(this, ManageCustomLocationsActivity.class));
				break;
			case R.id.help_filter: {
				Intent intent = new Intent(this, HelpActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.upgrade:
				UIUtils.onUpgradeClick(this);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * Greys out the three lowest thresholds in the free build's magnitude drop-down and marks them
	 * as unavailable.
	 */
	class MagSpinnerAdapter extends ArrayAdapter<String> {

		public MagSpinnerAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The drop-down rows use the same layout as the closed spinner, and the cast requires
			// that layout's root to be a TextView.
			TextView view = (TextView) super.getView(position, convertView, parent);
			String item = getItem(position);
			if (item.equals("2.0+") || item.equals("2.5+") || item.equals("3.0+")) {
				view.setEnabled(false);
				// A disabled but clickable row takes the tap itself, so choosing it does not
				// change the spinner's selection.
				view.setClickable(true);
				view.setText(item + " (not available in free version)");
			} else {
				view.setEnabled(true);
				view.setClickable(false);
				view.setText(item);
			}
			return view;
		}
	}
}
