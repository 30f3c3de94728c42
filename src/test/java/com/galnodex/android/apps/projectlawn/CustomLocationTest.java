package com.galnodex.android.apps.projectlawn;

import static com.galnodex.android.apps.projectlawn.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnodex.android.alerter.pro.locations.CustomCircleArea;
import com.galnodex.android.alerter.pro.map.CreateCustomLocationActivity;
import com.galnodex.android.alerter.pro.utils.CustomLocationHelper;
import com.galnodex.android.alerter.pro.utils.FilterDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomLocationTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Presses OK, types the name into the dialog and confirms it. */
	private static void saveAs(Activity editor, String name) {
		editor.findViewById(R.id.okButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void saveLocation(String name, String location) {
		CustomLocationHelper.add(app(), name);
		CustomLocationHelper.createOrUpdate(app(), name, location);
	}

	@Test
	public void mapEditorMakesNamesAndReturnsARegion() {
		CreateFilterActivity form = Robolectric.buildActivity(CreateFilterActivity.class).setup().get();
		form.findViewById(R.id.custom).performClick();
		Intent open = shadowOf(form).getNextStartedActivity();
		assertEquals(CreateCustomLocationActivity.class.getName(), open.getComponent().getClassName());

		Activity editor = Robolectric.buildActivity(CreateCustomLocationActivity.class, open).setup().get();
		View map = editor.findViewById(R.id.mapview);
		// The stand-in's map spans the world: a quarter right and up from the middle is about 45, 90.
		tap(map, map.getWidth() * 0.75f, map.getHeight() * 0.25f);
		String center = text(editor, R.id.centerPointTextView);
		assertTrue(center, center.matches("4[4-6][.\\d]*\u00b0, 90[.\\d]*\u00b0"));
		assertEquals("1000 miles (1609 km)", text(editor, R.id.distanceTextView));

		SeekBar range = (SeekBar) editor.findViewById(R.id.rangeSeekBar);
		shadowOf(range).getOnSeekBarChangeListener().onProgressChanged(range, 510, true);
		assertEquals("500 miles (804 km)", text(editor, R.id.distanceTextView));

		saveLocation("Work", "0,1000000,1000000,25");
		saveAs(editor, "");
		assertEquals("Location name must have at least 1 character", toastText());
		saveAs(editor, "My, place");
		assertEquals("Commas cannot be in location name", toastText());
		saveAs(editor, "Work");
		assertEquals("A location with this name already exists", toastText());
		assertEquals(Arrays.asList("Work"), CustomLocationHelper.getCustomLocationList(app()));

		saveAs(editor, "Home");
		assertTrue(editor.isFinishing());
		assertEquals("Home (" + center + " 500 miles)", CustomLocationHelper.getString(app(), "Home"));
		shadowOf(form).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("Custom - Home (" + center + " 500 miles)", text(form, R.id.custom));

		form.findViewById(R.id.next).performClick();
		Cursor cursor = FilterDatabase.get(app()).lookupHistory();
		cursor.moveToFirst();
		Filter saved = Filter.createFromString(cursor.getString(FilterDatabase.FILTER_INDEX), app());
		assertTrue(saved.getLocation().contains(46, 92));
		assertFalse(saved.getLocation().contains(30, 90));

		CreateFilterActivity next = Robolectric.buildActivity(CreateFilterActivity.class).setup().get();
		next.findViewById(R.id.custom).performClick();
		assertArrayEquals(new CharSequence[] { "Create new location", "Work", "Home" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void manageScreenEditsRenamesAndDeletes() {
		saveLocation("Home", "0,34100000,-118200000,50");
		saveLocation("Work", "0,37500000,-122250000,25");
		Activity manage = Robolectric.buildActivity(ManageCustomLocationsActivity.class).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.list);
		assertEquals("Home (34.1\u00b0, -118.2\u00b0 50 miles)", list.getAdapter().getItem(0));
		assertEquals("Work (37.5\u00b0, -122.25\u00b0 25 miles)", list.getAdapter().getItem(1));

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(manage).getNextStartedActivity();
		assertEquals("Home", ((CustomCircleArea) open.getSerializableExtra("area")).getName());
		Activity editor = Robolectric.buildActivity(CreateCustomLocationActivity.class, open).setup().get();
		assertEquals("34.1\u00b0, -118.2\u00b0", text(editor, R.id.centerPointTextView));
		saveAs(editor, "Cabin");
		shadowOf(manage).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals(Arrays.asList("Work", "Cabin"), CustomLocationHelper.getCustomLocationList(app()));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Cabin"), CustomLocationHelper.getCustomLocationList(app()));
		assertEquals(1, list.getAdapter().getCount());
	}
}
