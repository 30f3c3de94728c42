/*
 * Sends this device's registration ID and its minimum alert magnitude to a server through
 * AppEngineClient, each call on a new background thread, so every public method returns at once.
 * Register and unregister report their outcome only by broadcasting a
 * "com.galnodex.quake.UPDATE_UI" intent with an integer under STATUS_EXTRA, while magnitude
 * updates broadcast nothing. All three keep state in the same preferences: "deviceRegistrationID",
 * "minMagOnServer" and "accountName", which the request builders read back.
 */
package com.galnodex.android.apps.projectlawn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.galnodex.android.alerter.pro.utils.CommonUtil;
import com.galnodex.android.alerter.pro.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Register C2DM ID with server and unregisters if needed.
 */
public class DeviceRegistrar {

	public static final String SENDER_ID = "alerts.sender@mail.example";
	/**
	 * Status codes carried under STATUS_EXTRA: registration broadcasts 1, 2 or 4, and
	 * unregistration broadcasts 3 or 4.
	 */
	public static final int REGISTERED_STATUS = 1;
	public static final int AUTH_ERROR_STATUS = 2;
	public static final int UNREGISTERED_STATUS = 3;
	public static final int ERROR_STATUS = 4;
	public static final String STATUS_EXTRA = "Status";

	private static final String TAG = "DeviceRegistrar";
	private static final String REGISTER_PATH = "/register";
	private static final String UNREGISTER_PATH = "/unregister";
	private static final String UP_MAG_PATH = "/magnitudeUpdate";

	/**
	 * Outcome depends on the HTTP status: 200 saves the ID and sends REGISTERED_STATUS, 400 sends
	 * AUTH_ERROR_STATUS, and any other code sends ERROR_STATUS. Both failure codes also drop
	 * "minMagOnServer".
	 */
	public static void registerWithServer(final Context context, final String deviceRegistrationID) {
		(new Thread(new Runnable() {
			@Override
				public void run() {  	
				final Intent updateUIIntent = new Intent("com.galnodex.quake.UPDATE_UI");

				try {
					// The request also carries the stored "minMagOnServer", or 20.0 when none is
					// saved.
					final HttpResponse res = makeRequest(context, deviceRegistrationID, REGISTER_PATH);
					if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {	
						//Save the regid - no need to register again.
						SharedPreferences settings = Prefs.get(context);           
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("deviceRegistrationID", deviceRegistrationID);
						editor.commit();

						updateUIIntent.putExtra(STATUS_EXTRA, REGISTERED_STATUS);
					} else if (res.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
						updateUIIntent.putExtra(STATUS_EXTRA, AUTH_ERROR_STATUS);
						SharedPreferences settings = Prefs.get(context);           
						SharedPreferences.Editor editor = settings.edit();
						// With "minMagOnServer" removed, the next makeRequest sends the 20.0
						// default instead of the last magnitude the server accepted.
						editor.remove("minMagOnServer");
						editor.commit();
					} else {
						Log.w(TAG, "Registration error " + res.getStatusLine().getStatusCode());
						updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
						SharedPreferences settings = Prefs.get(context);           
						SharedPreferences.Editor editor = settings.edit();
						editor.remove("minMagOnServer");
						editor.commit();
					}
					// A PendingAuthException skips this broadcast, so the UI receives no status
					// for that attempt.
					context.sendBroadcast(updateUIIntent);

				} catch (AppEngineClient.PendingAuthException e) {
					// Authorization still pending; no status is broadcast.
				} catch (Exception e) {  
					// Every other exception still ends in a broadcast with ERROR_STATUS.
					Log.w(TAG, "Registration error " + e.getMessage()); 
					updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
					context.sendBroadcast(updateUIIntent);
				}
			}
		})).start();
	}

	/**
	 * On a 200 response, clears both the saved ID and "minMagOnServer" and resets the force flag
	 * through CommonUtil. Any other code or exception only logs and reports ERROR_STATUS.
	 */
	public static void unregisterWithServer(final Context context, final String deviceRegistrationID) {    		
		// Unregister on separate thread
		(new Thread(new Runnable() {
			@Override
				public void run() {
				final Intent updateUIIntent = new Intent("com.galnodex.quake.UPDATE_UI");

				try {  
					final HttpResponse res = makeRequest(context, deviceRegistrationID, UNREGISTER_PATH);
					if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						SharedPreferences settings = Prefs.get(context);           
						SharedPreferences.Editor editor = settings.edit();
						editor.remove("deviceRegistrationID");
						editor.remove("minMagOnServer");
						editor.commit();
						// Runs only after the server has confirmed the unregistration.
						CommonUtil.setForceC2DM(context, false);
						updateUIIntent.putExtra(STATUS_EXTRA, UNREGISTERED_STATUS);   
					} else {
						Log.w(TAG, "Unregistration error " + res.getStatusLine().getStatusCode());
						updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
					}
				} catch (Exception e) { 
					updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
					Log.w(TAG, "Unegistration error " + e.getMessage());
				}
				// Sits outside the try, so exactly one status is broadcast on success, on an error
				// code and on an exception alike.
				context.sendBroadcast(updateUIIntent);    			
			}
		})).start();  	
	}

	 /**
	  * Saves the magnitude locally only after a 200 response, so "minMagOnServer" holds the last
	  * value the server accepted. Failures are logged and nothing is broadcast.
	  */
	 public static void updateMinMagnitudeWithServer(final Context context, final Float magnitude) {
     	(new Thread(new Runnable() {
			@Override
				public void run() {  	
				try {
					// String concatenation turns the Float into text, for example 4.5f into "4.5".
					final HttpResponse res = makeMagRequest(context, magnitude+"", UP_MAG_PATH);
					if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {	
						SharedPreferences settings = Prefs.get(context);           
						SharedPreferences.Editor editor = settings.edit();
						editor.putFloat("minMagOnServer", magnitude);
						editor.commit();
					} else {
						Log.w(TAG, "Update mag error " + res.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					Log.w(TAG, "Update mag error " + e.getMessage()); 
				}
			}
		})).start();
    }
    
    /**
     * Unlike makeRequest, sends no registration ID, only the optional device ID and the given
     * magnitude. The account name may be null if none was saved.
     */
    private static HttpResponse makeMagRequest(Context context, String magnitude, String urlPath) throws Exception {
    	SharedPreferences settings = Prefs.get(context); 
		String accountName = settings.getString("accountName", null);	

		List <NameValuePair> params = new ArrayList<NameValuePair>();
		final String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		// When ANDROID_ID is unavailable, the "deviceId" parameter is left out entirely rather
		// than sent empty.
		if (deviceId != null) {
			params.add(new BasicNameValuePair("deviceId", deviceId));
		}

		params.add(new BasicNameValuePair("magnitude", magnitude));
		
		final AppEngineClient client = new AppEngineClient(context, accountName);
        return client.makeRequest(urlPath, params);
    }
    
    /**
     * Builds the parameters for register and unregister: "devregid", the optional "deviceId", and
     * "magnitude" taken from preferences. With nothing stored, the magnitude goes out as "20.0".
     */
    private static HttpResponse makeRequest(Context context, String deviceRegistrationID, String urlPath) throws Exception {
    	SharedPreferences settings = Prefs.get(context); 
		String accountName = settings.getString("accountName", null);	
		float minMagOnServer = settings.getFloat("minMagOnServer", 20.0f);

		List <NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("devregid", deviceRegistrationID));

		final String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (deviceId != null) {
			params.add(new BasicNameValuePair("deviceId", deviceId));
		}

		params.add(new BasicNameValuePair("magnitude", minMagOnServer+""));

		final AppEngineClient client = new AppEngineClient(context, accountName);
        return client.makeRequest(urlPath, params);
    }
}
