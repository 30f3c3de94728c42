/*
 * Holds shared constants and static helpers that read and write preference flags for the push
 * messaging mode and the registration state, plus device queries for installed packages and Google
 * accounts. Most flags go through Prefs.get, while the legacy registration check reads its own
 * private preferences file. isRegistered needs both a device-side registration, from the GCM
 * library or a legacy entry, and a server-side one. The source of the server-side check depends on
 * the stored GCM flag, which defaults to false until setUsingGCM stores true.
 */
package com.galnodex.android.alerter.pro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

public final class CommonUtil {
    // give your server registration url here; the system property alerter.server points it elsewhere
    public static final String SERVER_URL = System.getProperty("alerter.server", "http://alerter-server.example");
    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    
    public static final String TAG = "Alerter";
    
    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Tags used on preferences.
     */
    public static final String PREF_REG_ID = "deviceRegistrationID";
    public static final String PREF_MIN_MAG = "magOnServer";
    public static final String PREF_GCM = "usingGCM";
    public static final String PREF_FORCE_C2DM = "forceC2DM";
    
    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which is turned into
     * false.
     */
    public static boolean isEarthquakeAlertInstalled(Context context) {
    	try {
    		PackageInfo info = context.getPackageManager().getPackageInfo("com.example.android.quake", 0);
    		return info != null;
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
    
    /** Stores whether C2DM should be forced */
	public static void setForceC2DM(Context context, boolean useGCM) {
        final SharedPreferences settings = Prefs.get(context);
        SharedPreferences.Editor editor = settings.edit();
        // commit writes synchronously; its boolean success result is discarded here.
        editor.putBoolean(PREF_FORCE_C2DM, useGCM);
        editor.commit();
	}

	
	/** Returns whether C2DM should be forced */
	public static boolean getForceC2DM(Context context) {
        final SharedPreferences settings = Prefs.get(context);
        return settings.getBoolean(PREF_FORCE_C2DM, false);
	}
	
	public static void setUsingGCM(Context context) {
		setGCMPref(context, true);
	}
	
	public static void setUsingC2DM(Context context) {
		setGCMPref(context, false);
	}
	
	/**
	 * Shared by setUsingGCM and setUsingC2DM; the stored flag decides how isRegisteredOnServer
	 * checks the server and which label FeedbackUtils prints.
	 */
	public static void setGCMPref(Context context, boolean useGCM) {
        final SharedPreferences settings = Prefs.get(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_GCM, useGCM);
        editor.commit();
	}
	
	public static boolean getGCMPref(Context context) {
        final SharedPreferences settings = Prefs.get(context);
        return settings.getBoolean(PREF_GCM, false);
	}
	
	public static boolean isRegistered(Context context) {
		// Both parts must hold: for example, a legacy entry while in C2DM mode with no stored
		// PREF_REG_ID yields false.
		return (GCMRegistrar.isRegistered(context) || isLegacyRegistered(context)) && isRegisteredOnServer(context);
	}
	
	/** Returns the existence of a legacy registered Google account */
	public static boolean isLegacyRegistered(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
	    // A missing entry defaults to the empty string, so a length above zero means some id was
	    // stored.
	    return prefs.getString("dm_registration", "" ).length() > 0;
	}
	
	/** Removes a legacy registered Google account, if any. */
	public static void clearLegacyRegistered(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
	    prefs.edit().remove("dm_registration").commit();
	}
	
	public static boolean isRegisteredOnServer(Context context) {
		// With the GCM flag true the library's own server flag decides; otherwise any non-null
		// PREF_REG_ID in Prefs counts as registered on the server.
		return (getGCMPref(context)) ? 
				GCMRegistrar.isRegisteredOnServer(context) : 
				Prefs.get(context).getString(CommonUtil.PREF_REG_ID, null) != null;
	}
	
	/**
     * Sets Google account name if one is registered on the device.
     */
    public static void setGoogleAccount(Context context) {
    	// set google account username if one registered
        String[] accountNames = getGoogleAccounts(context);
        // With no Google accounts the previously stored accountName is left untouched rather than
        // cleared.
        if (accountNames.length == 0) {
            return;
        }
        SharedPreferences prefs = Prefs.get(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the first Google account is kept, in the order AccountManager returned them.
        editor.putString("accountName", accountNames[0]);
        editor.commit();
    }
    
    
    /**
     * Gets the list of accounts associated with the device's Google accounts.
     */
    public static String[] getGoogleAccounts(Context context) {
        ArrayList<String> accountArray = new ArrayList<String>();
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            // Accounts of other types are skipped; the result may be empty but is never null.
            if (account.type.equals("com.google")) {
                accountArray.add(account.name);
            }
        }
        String[] accountNames = new String[accountArray.size()];
        accountArray.toArray(accountNames);
        return accountNames;
    }
}
