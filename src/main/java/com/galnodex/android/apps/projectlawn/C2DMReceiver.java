/*
 * Receives push messages through the C2DM base receiver and turns each listed earthquake into a
 * local notification when it meets a user filter. Registration and unregistration go to
 * DeviceRegistrar, and errors send a UI-update broadcast. For each message the sel extra is split
 * into quakes, the enabled filters are reloaded from FilterDatabase, and the first filter that
 * matches on magnitude and area drives the notification. Near-me filters depend on the shared
 * QuakeUtils.mLastKnownLocation, which is refreshed before such a filter is kept.
 */
package com.galnodex.android.apps.projectlawn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.galnodex.android.alerter.pro.utils.CommonUtil;
import com.galnodex.android.alerter.pro.utils.FilterDatabase;
import com.galnodex.android.alerter.pro.utils.NotificationUtils;
import com.galnodex.android.alerter.pro.utils.Prefs;
import com.galnodex.android.alerter.pro.utils.QuakeUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class C2DMReceiver extends C2DMBaseReceiver {

    public C2DMReceiver() {
        super("c2dm-sender@example.com");
    }
    
    @Override
    public void onRegistered(Context context, String registrationId) {
		DeviceRegistrar.registerWithServer(context, registrationId);   	
    }
 
    @Override
    public void onUnregistered(Context context) {
		SharedPreferences prefs = Prefs.get(context);
		// The callback supplies no ID, so the stored one is read; it is null if none was saved.
		String deviceRegistrationID = prefs.getString("deviceRegistrationID", null);
		DeviceRegistrar.unregisterWithServer(context, deviceRegistrationID);
    }
 
    @Override
    public void onError(Context context, String errorId) {
        context.sendBroadcast(new Intent("com.google.ctp.UPDATE_UI"));
    }
 
    @Override
    public void onMessage(Context context, Intent intent) {
    	System.out.println("onMessage!!");
    	
		Bundle extras = intent.getExtras();
		if (extras != null) {
   			String sel = (String)extras.get("sel");
   			
   			String debug = (String)extras.get("debug");
   			// A debug extra with any value triggers a blocking GET that reports the collapse_key
   			// to the server; network errors are swallowed so that processing continues.
   			if (debug != null) {
   				//send status to server
   		    	DefaultHttpClient client = new DefaultHttpClient();
   		    	HttpGet get = new HttpGet(CommonUtil.SERVER_URL + "/debug?id=" + extras.get("collapse_key"));
   			    try {
   			    	client.execute(get);
   			    } catch(ClientProtocolException e) {
   			    } catch (IOException e) {
   			    }
   			}
   			
   			// The debug report is sent even when sel is missing or empty, and an empty or missing
   			// sel ends processing here.
   			if (sel == null || sel.length() <= 0) return;
   			
   			boolean earthquakeAlertInstalled = false;
   			try {
   				// A missing viewer package throws NameNotFoundException, which counts as not
   				// installed.
   				if (getPackageManager().getPackageInfo("com.example.android.quake", 0) != null) {
   					earthquakeAlertInstalled = true;
   				} else earthquakeAlertInstalled = false;
   			} catch (PackageManager.NameNotFoundException e) {
   				earthquakeAlertInstalled = false;
   			}

   			Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
   			if (earthquakeAlertInstalled) {
   				notifyIntent.setComponent(ComponentName.unflattenFromString("com.example.android.quake/.EarthquakeAlert"));
   				notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
   			} else {
   				notifyIntent = new Intent(this, GoToMarketActivity.class);
   			}

   			
   			// Quakes are joined by '+'. Each one is split on double quotes: part 0 is
   			// comma-separated with the ID in field 1, part 2 holds latitude, longitude and
   			// magnitude in fields 1 to 3, and part 3 is the region. For example,
   			// a,E1,"x",1.5,2.5,4.2,"Region" gives ID E1, lat 1.5, lon 2.5, mag 4.2 and region
   			// Region.
   			String[] quakesArray = sel.split("\\+");
   			
   			for (String q : quakesArray) {
   				String[] quotes = q.split("\"");
   				String eqid = quotes[0].split(",")[1];
   				String[] tokens = quotes[2].split(",");
   				double lat = Double.parseDouble(tokens[1]);
   				double lon = Double.parseDouble(tokens[2]);
   				double mag = Double.parseDouble(tokens[3]);
   				String region = quotes[3];
   				
   				// Filters are reloaded from the database for each quake in the message.
   				ArrayList<Filter> list = new ArrayList<Filter>();
                Cursor mCursor = FilterDatabase.get(this).lookupHistory();
                //Loop through and set filter lists
                if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    while (mCursor.isAfterLast() == false) {
                        // Rows with a null filter string and disabled filters are both skipped.
                        String filterString = mCursor.getString(FilterDatabase.FILTER_INDEX);
                        if (filterString != null) {
                        	Filter filter = Filter.createFromString(filterString, context);
                            if (filter.isEnabled()) {
                            	//pull location off of gps again if necessary
                            	if (filter.getLocationMode() == Filter.NEAR_ME) {
                            		// Called once for each enabled near-me filter, before any area
                            		// check below runs.
                            		getLastKnownLocation();						
                    			}
                                list.add(filter);
                            }
                        }
                        mCursor.moveToNext();
                    }
                }
                mCursor.close();
                Filter firstPassingFilter = null;
                boolean passes = false;
                // Filters are tried in cursor order. The first one whose minimum magnitude is at
                // or below the quake's, compared as floats, and whose area contains the point
                // wins, so each quake raises at most one notification.
                for (Filter filter : list) {
                	if ((float) mag >= filter.getMagnitude() && filter.getLocation().contains(lat, lon)) {
                		firstPassingFilter = filter;
                		passes = true;
                		break;
                	}
                }
                
                if (passes) {
                	System.out.println("GO");
                	NotificationUtils.generateNotification(context, region, mag, null, firstPassingFilter, eqid);
                }
                
   			}

   		}
   		 
    }
    
    /**
     * Stores the cached fix of the chosen provider without requesting a new one; the stored value
     * is null when that provider has no fix.
     */
    private void getLastKnownLocation() {
    	//get last known location - shouldn't require waiting on a service
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);			
		// An empty Criteria sets no requirements, and passing false to getBestProvider allows a
		// disabled provider to be picked.
		Criteria criteria = new Criteria();
		//This will return the currently cached location from another application's recent location request if no GPS can be found
		String gpsLocationProvider = locationManager.getBestProvider(criteria, false);
		// NearMeArea.contains reads the fix from QuakeUtils.
		QuakeUtils.mLastKnownLocation = locationManager.getLastKnownLocation(gpsLocationProvider); 			
    }
    
}
