/*
 * Shows an error message as a toast built from the error_toast layout, with the text placed in its
 * message view; the two-argument form uses Toast.LENGTH_LONG.
 */
package com.galnodex.android.alerter.pro.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galnodex.android.apps.projectlawn.R;

public class ToastUtils {
	public static void showErrorToast(Context context, String message) {
		showErrorToast(context, message, Toast.LENGTH_LONG);
	}
	  
	@SuppressWarnings("deprecation")
	public static void showErrorToast(Context context, String message, int length) {
		Toast errorToast = new Toast(context);
		// Inflated with no parent, since the toast attaches the view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.error_toast, null);
		TextView tv = (TextView)view.findViewById(R.id.message);
		tv.setText(message);
  
		errorToast.setView(view);
		errorToast.setDuration(length);
		errorToast.show();
	}
}
