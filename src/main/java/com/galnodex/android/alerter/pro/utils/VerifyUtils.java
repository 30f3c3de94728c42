/*
 * Checks whether this device is registered with the alert server. A lazily created singleton
 * launches an AsyncTask that reads the GCM registration ID and calls ServerUtilities.verifyStatus
 * off the UI thread, then shows a result dialog on the UI thread. In foreground mode a progress
 * dialog covers the check while it runs.
 */
package com.galnodex.android.alerter.pro.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

public class VerifyUtils {

	/**
	 * Chance, from 0 to 1, that an unforced check runs; checkForServerConnection always passes
	 * force as true, so this chance does not apply there.
	 */
	private static final float PERCENTAGE = .99f;

	private static final String VERSION_URL = "http://updates.example/android/earthquakealert/version15.txt";
	private static VerifyUtils instance;

	public static void checkForServerConnection(Context context) {
		if (instance == null)
			instance = new VerifyUtils();
		instance.maybeCheckServerConnection(context, true, true);
	}

	private void maybeCheckServerConnection(Context context, boolean force, boolean doInForeground) {
		if (force || Math.random() < PERCENTAGE) {
			new ServerConnectionCheckerTask(context, doInForeground).execute(VERSION_URL);
		}
	}

	private class ServerConnectionCheckerTask extends AsyncTask<String, Integer, Boolean> {

		private Context mContext;
		private boolean doInForeground;
		private ProgressDialog progressDialog;

		public ServerConnectionCheckerTask(Context context, boolean doInForeground) {
			this.mContext = context;
			this.doInForeground = doInForeground;
		}

		protected void onPreExecute() {
			if (doInForeground)
				progressDialog = ProgressDialog.show(mContext, "Checking", "", true);
		}

		/**
		 * The result is false both when no registration ID is stored and when any exception is
		 * thrown, which matches a negative verifyStatus answer.
		 */
		protected Boolean doInBackground(String... page) {
			try {
				final String regId = GCMRegistrar.getRegistrationId(mContext);
				if (regId != null && regId.length() > 0) {
					return ServerUtilities.verifyStatus(mContext, regId);
				}
			} catch (Exception e) {
				return false;
			}
			return false;
		}

		/**
		 * Runs on the UI thread after the background step and dismisses the progress dialog before
		 * any result dialog is built. Success is shown in either mode, but the failure dialog
		 * appears only in foreground mode.
		 */
		protected void onPostExecute(Boolean connected) {
			if (doInForeground && progressDialog != null) {
				progressDialog.dismiss();
			}
			if (connected) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Success - this device is properly connected");
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
			} else if (!connected && doInForeground) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Failure - this device is not registered");
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
			}
		}
	}
}
