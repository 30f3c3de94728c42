package com.galnodex.android.apps.projectlawn;

import static com.galnodex.android.apps.projectlawn.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnodex.android.alerter.pro.locations.WorldwideArea;
import com.galnodex.android.alerter.pro.utils.FilterDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateFilterActivityTest {
	private CreateFilterActivity activity;

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(CreateFilterActivity.class, intent).setup().get();
	}

	private void fill(int radio, String magnitude) {
		((RadioGroup) activity.findViewById(R.id.launch_mode_radio)).check(radio);
		Spinner spinner = (Spinner) activity.findViewById(R.id.magnitudeSpinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(magnitude)) spinner.setSelection(i);
		}
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private static Filter onlySavedFilter() {
		Cursor cursor = FilterDatabase.get(app()).lookupHistory();
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		return Filter.createFromString(cursor.getString(FilterDatabase.FILTER_INDEX), app());
	}

	@Test
	public void savesANewFilter() {
		open(null);
		fill(R.id.worldwide, "4.5+");
		click(R.id.next);
		Filter saved = onlySavedFilter();
		assertEquals(4.5f, saved.getMagnitude(), 0);
		assertTrue(saved.getLocation() instanceof WorldwideArea);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusesAFormWithoutLocationOrSilentTimes() {
		open(null);
		click(R.id.next);
		assertEquals("Please select a location", toastText());

		fill(R.id.worldwide, "4.5+");
		((CheckBox) activity.findViewById(R.id.silenceCheckBox)).setChecked(true);
		click(R.id.next);
		assertEquals("Silent Time must have both time ranges set.", toastText());

		fill(R.id.custom, "4.5+");
		click(R.id.next);
		assertEquals("Please select a location", toastText());
		assertEquals(0, FilterDatabase.get(app()).lookupHistory().getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void editsAStoredFilterUnderItsId() {
		Filter stored = save(77, 5.0f, Filter.CUSTOM, true, null, null);
		open(new Intent(app(), CreateFilterActivity.class).putExtra("filter", stored));
		assertEquals("5.0+", ((Spinner) activity.findViewById(R.id.magnitudeSpinner)).getSelectedItem());
		RadioButton custom = (RadioButton) activity.findViewById(R.id.custom);
		assertTrue(custom.isChecked());
		assertEquals("Custom - Home (34.1\u00b0, -118.2\u00b0 50 miles)", custom.getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.vibrateCheckbox)).isChecked());
		click(R.id.next);
		Filter saved = onlySavedFilter();
		assertEquals(77, saved.getId());
		assertTrue(saved.isUseVibrate());
	}

	@Test
	public void testButtonRaisesASampleAlertWithoutSaving() {
		open(null);
		fill(R.id.worldwide, "4.5+");
		click(R.id.testButton);
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("4.5 Earthquake!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Test quake", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, FilterDatabase.get(app()).lookupHistory().getCount());
	}

	@Test
	public void menuOpensTipsHelpAndUpgrade() {
		open(null);
		shadowOf(activity).clickMenuItem(R.id.tips);
		assertEquals("Help & Tips", dialogTitle());

		shadowOf(activity).clickMenuItem(R.id.help_filter);
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(HelpActivity.class).setup().get().getWindow().getDecorView().getRootView() != null);

		shadowOf(activity).clickMenuItem(R.id.upgrade);
		assertEquals("Upgrade to Pro", dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.example.android.alerter.pro", shadowOf(activity).getNextStartedActivity().getDataString());

		Spinner spinner = (Spinner) activity.findViewById(R.id.magnitudeSpinner);
		TextView row = (TextView) spinner.getAdapter().getDropDownView(0, null, spinner);
		assertEquals("2.0+ (not available in free version)", row.getText().toString());
		assertFalse(row.isEnabled());
	}
}
