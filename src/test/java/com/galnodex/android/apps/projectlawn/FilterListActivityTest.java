/*
 * Drives the launcher's filter list under Robolectric, using filters written straight into
 * FilterDatabase by TestSupport.save. The first test walks the list's UI: its rows, a tap to edit,
 * the long-press menu to disable or delete, and the settings menu whose result finishes the
 * activity. The second test checks that opening the list sends the server the smallest magnitude
 * among enabled filters only. setUp resets the database singleton so that rows from one test never
 * show up in the next.
 */
package com.galnodex.android.apps.projectlawn;

import static com.galnodex.android.apps.projectlawn.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.galnodex.android.alerter.pro.utils.CommonUtil;
import com.galnodex.android.alerter.pro.utils.FilterDatabase;
import com.galnodex.android.quake.preferences.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import alertserver.AlertServer;

@RunWith(RobolectricTestRunner.class)
public class FilterListActivityTest {

	@Before
	public void setUp() throws Exception {
		// Clears FilterDatabase's process-wide singleton by reflection, so this test's save calls
		// land in a new database.
		freshDatabase();
	}

	private static String row(ListView list, int i) {
		return (String) list.getAdapter().getItem(i);
	}

	@Test
	public void launcherListsEditsDeletesAndDisablesFilters() throws Exception {
		save(1, 4.5f, Filter.WORLDWIDE);
		save(2, 5.0f, Filter.CUSTOM);
		// Resolves the activity through the manifest's launcher intent instead of naming it;
		// asSubclass fails unless the launcher really opens a FilterListActivity.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		FilterListActivity activity = (FilterListActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(FilterListActivity.class), launch).setup().get();
		// Opening the list starts SetupActivity first; this test registers nothing beforehand.
		assertEquals(SetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("4.5+ Worldwide", row(list, 0));
		// A custom filter's row shows the area name, centre and radius that save passes to
		// CustomCircleArea("Home", 34.1, -118.2, 50).
		assertEquals("5.0+ Home (34.1\u00b0, -118.2\u00b0 50 miles)", row(list, 1));

		// Row 1 holds the filter saved with id 2, and tapping it sends that Filter to
		// CreateFilterActivity as the serialized "filter" extra.
		shadowOf(list).performItemClick(1);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateFilterActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(2, ((Filter) edit.getSerializableExtra("filter")).getId());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 0 of the long-press dialog disables the filter: the label gains "(disabled)", and
		// the string in column 1 of lookupHistory, parsed back, reports isEnabled false.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("4.5+ Worldwide (disabled)", row(list, 0));
		Cursor cursor = FilterDatabase.get(app()).lookupHistory();
		cursor.moveToFirst();
		assertFalse(Filter.createFromString(cursor.getString(1), app()).isEnabled());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// Item 1 deletes the filter, so both the adapter and the stored history drop to one row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, FilterDatabase.get(app()).lookupHistory().getCount());

		shadowOf(activity).clickMenuItem(R.id.settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
		// Result code 23 coming back from PreferencesActivity makes the list finish.
		shadowOf(activity).receiveResult(settings, 23, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void smallestEnabledMagnitudeReachesTheServer() throws Exception {
		AlertServer server = server();
		GCMRegistrar.register(app(), CommonUtil.SENDER_ID);
		deliver(registration("registration_id", "reg-1"));
		save(1, 3.0f, Filter.WORLDWIDE);
		// Filter 2 is saved enabled at 2.5 and then overwritten under the same id by a disabled
		// copy, so the smallest enabled magnitude is 3.0.
		Filter disabled = save(2, 2.5f, Filter.NEAR_ME);
		disabled.setEnabled(false);
		FilterDatabase.get(app()).insertHistory(2, disabled.toString());
		Robolectric.buildActivity(FilterListActivity.class).setup();
		// The update goes out on another thread, so await polls for up to 60 s, running the main
		// looper, until the server's gcm map holds "3.0" for reg-1.
		await(() -> "3.0".equals(server.gcm.get("reg-1")));
	}
}
