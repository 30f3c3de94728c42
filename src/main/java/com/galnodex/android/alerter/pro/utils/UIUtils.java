/*
 * Helpers for the upgrade prompt. onUpgradeClick shows an upgrade dialog whose action opens a
 * store listing, and setupLinkInText turns one substring of a TextView's text into a tappable span
 * that calls onUpgradeClick.
 */
package com.galnodex.android.alerter.pro.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galnodex.android.apps.projectlawn.R;

public class UIUtils {

	public static final int EXIT_ON_DISCONNECT = 23;

	/**
	 * Does nothing unless Settings.FREE is true; otherwise it hands BetterDialog.show a VIEW
	 * intent for a market: URI, along with the title, the icon and two HTML-formatted text blocks.
	 */
	public static void onUpgradeClick(Activity context) {
		if (Settings.FREE) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.android.alerter.pro"));
			BetterDialog.show("Upgrade to Pro", R.drawable.ic_launcher_alerter_pro, context, intent, "<b>Alerter Add-on Pro</b> is more <b>reliable</b> and will alert you <b>faster</b> on earthquakes than the Free version.  Plus, you can setup alerts for <b>smaller</b> magnitudes.", "Make sure to disconnect (or uninstall) the Free app so you don't receive duplicate alerts.");
		}
	}

	/** 
	 * Make some text a link
	 */
	public static void setupLinkInText(final Activity context, String stringToSearch, String fullString, TextView textView) {
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				UIUtils.onUpgradeClick(context);
			}
		};
		
		SpannableString ss = new SpannableString(fullString);
		// Only the first occurrence is linked; for example, searching "Pro" in "Get Pro now" gives
		// a span from index 4 to 7, with the end exclusive.
		int startIndex = fullString.indexOf(stringToSearch);
		ss.setSpan(clickable, startIndex, startIndex + stringToSearch.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ss);

		MovementMethod movementMethod = textView.getMovementMethod();
		// Spans only receive taps through LinkMovementMethod, so it is installed unless one is
		// already set or link clicks are turned off on the view.
		if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) && textView.getLinksClickable()) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}		
	}
	
}
