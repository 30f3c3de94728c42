/*
 * Opens an email chooser prefilled with a feedback subject and a diagnostic block listing the app
 * version, device model, OS release and current push registration id. The subject's pro suffix
 * follows Settings.FREE, while the version line's pro suffix depends on whether a separate pro
 * package is installed. If no app can handle the send intent, a short toast is shown instead.
 */
package com.galnodex.android.alerter.pro.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.galnodex.android.apps.projectlawn.FilterListActivity;

public class FeedbackUtils {
    private static final String FEEDBACK_EMAIL_ADDRESS = "feedback@alerter.example";

    public static void send(Context context) {
    	boolean proInstalled;
		try {
			// Same package-existence test as in CommonUtil: a NameNotFoundException means not
			// installed.
			PackageInfo info = context.getPackageManager().getPackageInfo("com.example.android.alerter.pro", 0);
			proInstalled = info != null;
		} catch (PackageManager.NameNotFoundException e) {
			proInstalled = false;
		}
        final String subject = "Alerter" + (Settings.FREE ? "" : " pro") + " feedback";

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String[] mailto = {FEEDBACK_EMAIL_ADDRESS};

        StringBuilder info = new StringBuilder();
        info.append("\n");
        info.append("--------------------------------------");
        info.append("\n");
        info.append("version: ");
        info.append(FilterListActivity.getVersionString(context) + (proInstalled ? " pro" : ""));
        info.append("\n");
        info.append("p: ");
        info.append(Build.MODEL);
        info.append(" ");
        info.append("os: ");
        info.append(Build.VERSION.RELEASE);
        // Show what device registration id is being used
        info.append("\n");
        info.append("registration id: ");
        // The GCM or C2DM prefix comes from the stored flag, but the id itself is always read from
        // the GCM library.
        info.append((CommonUtil.getGCMPref(context) ? "GCM " : "C2DM ") + GCMRegistrar.getRegistrationId(context));
        info.append("\n");
        info.append("--------------------------------------");
        info.append("\n");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
        sendIntent.putExtra(Intent.EXTRA_TEXT, info.toString());
        // The message/rfc822 type narrows the handlers to email-capable apps.
        sendIntent.setType("message/rfc822");
        try {
            // Wrapping the intent in a chooser lets the user pick the mail app; if no activity can
            // take it, ActivityNotFoundException leads to the toast.
            context.startActivity(Intent.createChooser(sendIntent, subject));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
