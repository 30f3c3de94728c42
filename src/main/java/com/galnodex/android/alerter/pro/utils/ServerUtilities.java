/*
 * Sends registration, unregistration, magnitude and verification requests as form POSTs to
 * endpoints under CommonUtil.SERVER_URL through post, which turns any response other than 200 into
 * an IOException. register and updateMagnitude retry up to MAX_ATTEMPTS times with a doubling,
 * randomly offset sleep. register and unregister report by broadcasting
 * com.example.quake.UPDATE_UI with a Status extra, and successful calls update GCMRegistrar's
 * server flag or the magOnServer and usingGCM keys in EAP_PREFS. Every method except
 * updateMagnitudeBackground blocks its caller on network I/O.
 */
package com.galnodex.android.alerter.pro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class ServerUtilities {

	/**
	 * Values for the STATUS_EXTRA extra of the UPDATE_UI broadcast; this class never sends
	 * AUTH_ERROR_STATUS.
	 */
	public static final int REGISTERED_STATUS = 1;
    public static final int AUTH_ERROR_STATUS = 2;
    public static final int UNREGISTERED_STATUS = 3;
    public static final int ERROR_STATUS = 4;
    
    public static final String STATUS_EXTRA = "Status";
	
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    
	public static void register(final Context context, final String regId) {
		Log.d("Alerter", "registering device (regId = " + regId + ")");
		String serverUrl = CommonUtil.SERVER_URL + "/register";
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("regId", regId);
	    // The first wait falls between 2000 and 2999 ms and doubles after each failure: starting
	    // at 2500, the waits between five attempts are 2500, 5000, 10000 and 20000 ms, with none
	    // after the last.
	    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
	    Intent updateUIIntent = new Intent("com.example.quake.UPDATE_UI");
	    for (int i = 1; i <= MAX_ATTEMPTS; i++) {
	    	Log.d("Alerter", "Attempt #" + i + " to register");
	    	try {
	    		post(serverUrl, params);
	    		// Server acceptance marks the device registered and records GCM use before the
	    		// success broadcast.
	    		GCMRegistrar.setRegisteredOnServer(context, true);
	    		CommonUtil.setUsingGCM(context);

	    		updateUIIntent.putExtra(STATUS_EXTRA, REGISTERED_STATUS);
	    		context.sendBroadcast(updateUIIntent);
	    		return;
	    	} catch (IOException e) {
	    		Log.e("Alerter", "Failed to register on attempt " + i + ":" + e);
	    		if (i == MAX_ATTEMPTS)
	    			break;
	    		try {
	    			Log.d("Alerter", "Sleeping for " + backoff + " ms before retry");
	    			Thread.sleep(backoff);
	    		} catch (InterruptedException e1) {
	    			// Restores the interrupt flag and returns at once, so no status broadcast is
	    			// sent.
	    			Log.d("Alerter", "Thread interrupted: abort remaining retries!");
	    			Thread.currentThread().interrupt();
	    			return;
	    		}
	    		backoff *= 2;
	      	}
	    }
	    // Reached only after all attempts fail.
	    updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
	    context.sendBroadcast(updateUIIntent);
	}
	
	/**
	 * One attempt, no retry; on success clears the registered flag and removes magOnServer and
	 * usingGCM, and either way broadcasts the result.
	 */
	public static void unregister(final Context context, final String regId) {
	    Log.d("Alerter", "unregistering device (regId = " + regId + ")");
	    String serverUrl = CommonUtil.SERVER_URL + "/unregister";
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("regId", regId);
	    
	    Intent updateUIIntent = new Intent("com.example.quake.UPDATE_UI");
	    try {
	    	post(serverUrl, params);
	    	GCMRegistrar.setRegisteredOnServer(context, false);
	    	SharedPreferences settings = Prefs.get(context);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.remove("magOnServer");
	    	editor.remove("usingGCM");
	    	editor.commit();
	    	
	    	updateUIIntent.putExtra(STATUS_EXTRA, UNREGISTERED_STATUS);
	    } catch (IOException e) {
	    	updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
	    	Log.w("Alerter", "Unegistration error " + e.getMessage());
	    }
	    context.sendBroadcast(updateUIIntent);
	}
	
	public static void updateMagnitudeBackground(final Context context, final String regId, final String magnitude){
		// Runs updateMagnitude on a new thread and returns at once, so the caller gets no result.
		new Thread(new Runnable() {
		    public void run() {
		    	updateMagnitude(context, regId, magnitude);
		    }
		}).start();
	}
	
	/**
	 * On success stores the magnitude string as magOnServer; if every attempt fails or the thread
	 * is interrupted, nothing is stored or broadcast.
	 */
	private static void updateMagnitude(Context context, final String regId, final String magnitude){
		Log.d("Alerter", "updateMagnitude (regId = " + regId + ", mag = " + magnitude + ")");
		String serverUrl = CommonUtil.SERVER_URL + "/magUpdate";
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("regId", regId);
	    params.put("mag", magnitude);
	    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

	    for (int i = 1; i <= MAX_ATTEMPTS; i++) {
	    	Log.d("Alerter", "Attempt #" + i + " to update magnitude");
	    	try {
	    		post(serverUrl, params);
	    		SharedPreferences settings = Prefs.get(context);
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putString("magOnServer", magnitude);
	    		editor.commit();
	    		Log.d("Alerter", "Update magnitude success");
	    		return;
	    	} catch (IOException e) {
	    		Log.e("Alerter", "Failed to register on attempt " + i + ":" + e);
	    		if (i == MAX_ATTEMPTS)
	    			break;
	    		try {
	    			Log.d("Alerter", "Sleeping for " + backoff + " ms before retry");
	    			Thread.sleep(backoff);
	    		} catch (InterruptedException e1) {
	    			Log.d("Alerter", "Thread interrupted: abort remaining retries!");
	    			Thread.currentThread().interrupt();
	    			return;
	    		}
	    		backoff *= 2;
	      	}
	    }
	}
	
	/**
	 * True only when the server answers 200; a failure whose message contains '404', as post
	 * produces for that status, also clears GCMRegistrar's registered-on-server flag.
	 */
	public static boolean verifyStatus(Context context, final String regId) {
	    Log.i("Alerter", "verifying device (regId = " + regId + ")");
	    String serverUrl = CommonUtil.SERVER_URL + "/verify";
	    Map<String, String> params = new HashMap<String, String>(1);
	    params.put("regId", regId);

	    boolean status = true;
	    try {
	    	post(serverUrl, params);
	    } catch (IOException e) {
	    	if (e.getMessage().contains("404")) {
	    		GCMRegistrar.setRegisteredOnServer(context, false);
	    	}
	    	Log.w("Alerter", "Verify error " + e.getMessage());
	    	status = false;
	    }
	    return status;
	  }
	
	/**
	 * Builds a key=value body joined by '&' in the map's iteration order; a malformed endpoint
	 * becomes an unchecked IllegalArgumentException, not an IOException.
	 */
	private static void post(String endpoint, Map<String, String> params)
		      throws IOException {
		    URL url;
		    try {
		      url = new URL(endpoint);
		    } catch (MalformedURLException e) {
		      throw new IllegalArgumentException("invalid url: " + endpoint);
		    }
		    StringBuilder bodyBuilder = new StringBuilder();
		    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		    // constructs the POST body using the parameters
		    while (iterator.hasNext()) {
		      Map.Entry<String, String> param = iterator.next();
		      bodyBuilder.append(param.getKey()).append('=')
		          .append(param.getValue());
		      if (iterator.hasNext()) {
		        bodyBuilder.append('&');
		      }
		    }
		    String body = bodyBuilder.toString();
		    Log.v("Alerter", "Posting '" + body + "' to " + url);
		    // The exact byte count is needed up front because fixed-length streaming mode requires
		    // it before connecting.
		    byte[] bytes = body.getBytes();
		    HttpURLConnection conn = null;
		    try {
		      conn = (HttpURLConnection) url.openConnection();
		      conn.setDoOutput(true);
		      conn.setUseCaches(false);
		      conn.setFixedLengthStreamingMode(bytes.length);
		      conn.setRequestMethod("POST");
		      conn.setRequestProperty("Content-Type",
		          "application/x-www-form-urlencoded;charset=UTF-8");
		      // post the request
		      OutputStream out = conn.getOutputStream();
		      out.write(bytes);
		      out.close();
		      // handle the response
		      int status = conn.getResponseCode();
		      // If response is not success
		      if (status != 200) {
		        // Any non-200 status, including other 2xx codes, fails with a message containing
		        // the code, which verifyStatus searches for '404'.
		        throw new IOException("Post failed with error code " + status);
		      }
		    } finally {
		      // Disconnects on both success and failure.
		      if (conn != null) {
		        conn.disconnect();
		      }
		    }
		  }
}
