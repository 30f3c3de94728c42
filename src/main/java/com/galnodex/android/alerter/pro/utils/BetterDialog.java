/*
 * Shows a tips dialog built from an inflated layout that has six text rows, revealing one row for
 * each HTML string supplied. The shorter overloads pass null for the title, icon and follow-up
 * intent. The full overload replaces a null title with a default heading and a null icon with the
 * bulb drawable, and skips the intent when it is null. Pressing OK launches the intent when one
 * was given.
 */
package com.galnodex.android.alerter.pro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnodex.android.apps.projectlawn.R;

public class BetterDialog {
	public static void show(final Activity activity, final String...items) {
		show(null, activity, null, items);
	}
	
	public static void show(final String title, final Activity activity, final Intent intent, final String...items) {
		show(title, null, activity, intent, items);
	}
	
	public static void show(final String title, final Integer iconId, final Activity activity, final Intent intent, final String...items) {
		final int[] textIdList = new int[] {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6};
		final int[] rowIdList = new int[] {R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5, R.id.row6};

		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setInverseBackgroundForced(true);
		View view = activity.getLayoutInflater().inflate(R.layout.whats_new_v2, null);
		
		((TextView) view.findViewById(R.id.title)).setText(title == null ? "Help & Tips" : title);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(iconId != null ? iconId : R.drawable.ic_tango_bulb);
		
		dialog.setView(view);
		
		// All six rows start hidden so that only rows receiving an item become visible; with two
		// items, rows three to six stay gone.
		for (int i = 0 ; i < rowIdList.length ; i++) { view.findViewById(rowIdList[i]).setVisibility(View.GONE); }
		
		// The loop counts from one and the switch only matches one through six, so a seventh or
		// later item is ignored; index i-1 picks the matching text id and row id.
		for (int i = 1 ; i <= items.length ; i++){
			TextView tv;
			switch (i) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				    tv = ((TextView) view.findViewById(textIdList[i - 1]));
				    // Html.fromHtml renders markup in each item, so items may carry tags such as
				    // bold or anchors.
				    tv.setText(Html.fromHtml(items[i-1]));
				    // only the first bullet has clickable links
				    if (i == 1) tv.setMovementMethod(LinkMovementMethod.getInstance());
					view.findViewById(rowIdList[i - 1]).setVisibility(View.VISIBLE);
					break;
				}
		}
		
		// A null intent makes OK simply dismiss the dialog.
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (intent != null) activity.startActivity(intent);
			}
		});
		dialog.show();
	}
}
