/*
 * Builds and posts the earthquake alert notification, always under id 1, so each new alert
 * replaces the one on screen. generateNotification shortens the region with getShorterRegionName.
 * Unless shouldBeSilent finds the current time inside the filter's quiet hours, it applies the
 * filter's vibration and sound; lights are applied either way. It then shows just this quake, or
 * merges it into a running history kept in the EAP_PREFS store: a count, a list of past alert
 * lines and comma-separated quake ids that the click broadcast passes to AlertClickIntentReceiver.
 */
package com.galnodex.android.alerter.pro.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;

import com.galnodex.android.apps.projectlawn.AlertClickIntentReceiver;
import com.galnodex.android.apps.projectlawn.Filter;
import com.galnodex.android.apps.projectlawn.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationUtils {
	
	private static final int NOTIFICATION_ICON = R.drawable.ic_stat_quake;
	
	
	// The following map and method hold forced shorter forms of known long region names.
	static Map<String, String> regionShortenerMap;
	static {
	    // Exact-match table, checked first by getShorterRegionName; keys must equal the incoming
	    // region text character for character.
	    Map<String, String> aMap = new HashMap<String, String>();
	    aMap.put("Northern California", "N. California");
	    aMap.put("San Francisco Bay area, California", "Near San Francisco");
	    aMap.put("Southern California", "S. California");
	    aMap.put("Greater Los Angeles area, California", "Near Los Angeles");
	    aMap.put("Central California", "C. California");
	    aMap.put("State of Yap, Federated States of Micronesia", "Near Micronesia");
	    aMap.put("Baja California, Mexico", "Baja California");
	    aMap.put("Andreanof Islands, Aleutian Islands, Alaska", "Andreanof Islands, Alaska");
	    aMap.put("Fox Islands, Aleutian Islands, Alaska", "Fox Islands, Alaska");
	    aMap.put("Rat Islands, Aleutian Islands, Alaska", "Rat Islands, Alaska");
	    aMap.put("Unimak Island region, Alaska", "Unimak Islands");
	    regionShortenerMap = aMap;
	}
	/**
	 * Tries in turn the fixed table, an 'off the ... coast of' rewrite, the last comma-separated
	 * part, and finally the whole text with its first letter upper-cased.
	 */
	public static String getShorterRegionName(String alert) {
		String shortenedAlert = "";
        if(regionShortenerMap.containsKey(alert))
        	return regionShortenerMap.get(alert);
        
        // Work on the string
        Pattern pattern = Pattern.compile("[o|O]ff [t|T]he.* [c|C]oast [o|O]f");
        // Any text may sit between 'the' and ' coast', so 'off the west coast of' also matches;
        // only the matched span is replaced and any text before it is kept.
        Matcher matcher = pattern.matcher(alert);
        if(matcher.find()){
        	// e.g. 'off the coast of Northern California' becomes 'Near Northern California'.
        	shortenedAlert = matcher.replaceFirst("Near");
        }
        else{
        	// Stripping the trailing comma changes which path runs: 'central Chile,' then has no
        	// comma left and reaches the capitalised fallback as 'Central Chile'.
        	if(alert.endsWith(","))
        		alert = alert.substring(0, alert.length() - 1);
        	if(alert.contains(",")){
        		String[] alertLocationSplit = alert.split(",");
        		// e.g. '10 km N of Town, Region' gives 'Region'; a blank last part, as in 'Town,
        		// ', falls through to the fallback.
        		shortenedAlert = alertLocationSplit[alertLocationSplit.length-1].trim();
        		if(shortenedAlert.length()>0)
        			return shortenedAlert;
        	}
        	// Upper-cases with US rules so the device locale has no effect; needs at least one
        	// character.
        	shortenedAlert = alert.substring(0, 1).toUpperCase(Locale.US)+alert.substring(1);
        }
		return shortenedAlert;
	}
	
	/**
	 * Opens the same private EAP_PREFS file as Prefs.get, which generateNotification itself calls.
	 */
	public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("EAP_PREFS", Context.MODE_PRIVATE);
    }
	
	/**
	 * The suppression covers the deprecated getColor and getNotification calls. firstPassingFilter
	 * must be non-null because its light settings are read unconditionally; the vibration gap and
	 * aggregation switch come from the default preferences, the alert history from EAP_PREFS.
	 */
	@SuppressWarnings("deprecation")
	public static void generateNotification(final Context context, String alert, double magnitude, Date date, Filter firstPassingFilter, String eqid) {
		// Bitmask of Notification.DEFAULT_* flags; each branch ORs its flag in and passes the
		// whole mask to setDefaults, because setDefaults replaces rather than adds, so an earlier
		// vibrate or sound default survives the later lights default.
		int notifDefaults = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String shortenedAlert = getShorterRegionName(alert);
		String earthquakeMagString = magnitude + " Earthquake!";
		
		// setOnlyAlertOnce(false) lets each replacement of notification id 1 sound and vibrate
		// again.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
										.setTicker(earthquakeMagString+" "+shortenedAlert)
										.setSmallIcon(NOTIFICATION_ICON)
										.setColor(context.getResources().getColor(R.color.green_mid))
										.setAutoCancel(true)
				    					.setOnlyAlertOnce(false)
				    					;
		// Add alert prefs to notification
		boolean silent = shouldBeSilent(firstPassingFilter);
		if(!silent){
			boolean vibrate = firstPassingFilter.isUseVibrate();
			boolean vibrateMag = firstPassingFilter.isUseMagVibrate();
			
			// Magnitude-scaled vibration takes precedence when both vibration options are on.
			if(vibrateMag){
				// Stored as a string preference defaulting to '100' ms; a non-numeric value throws
				// NumberFormatException.
				int magVal = Integer.parseInt(prefs.getString("prefVibrateMagGap", "100"));
				
		    	// The cast binds before the multiply, so magnitude 4.7 gives (int)4.7*2 = 8
		    	// entries; at least 2 are kept so quakes below magnitude 1 still buzz once.
		    	long[] vibrate_effect = new long[Math.max(2, (int)magnitude*2)];
				// Entries alternate wait and vibrate, starting with this zero wait, so 8 entries
				// at 100 ms give four 100 ms buzzes separated by 100 ms pauses.
				vibrate_effect[0] = 0;
				for(int n = 1; n < vibrate_effect.length; n++)
					vibrate_effect[n] = magVal;
				
			
				builder.setVibrate(vibrate_effect);
			}else if(vibrate){
				notifDefaults |= Notification.DEFAULT_VIBRATE;
				builder.setDefaults(notifDefaults);
			}
		
			boolean rtone = firstPassingFilter.isUseRingtone();
			if(rtone){
				String ringtoneLoc = firstPassingFilter.getRingtone();
				
				// 'Choose' means no ringtone was picked and falls back to the system default
				// sound; any other value is parsed as a sound URI.
				if(!ringtoneLoc.equals("Choose")){
					builder.setSound(Uri.parse(ringtoneLoc), AudioManager.STREAM_NOTIFICATION);
				} else {
					notifDefaults |= Notification.DEFAULT_SOUND;
					builder.setDefaults(notifDefaults);
				}
			}
		}

		// Lights are applied even in silent mode
		boolean lights = firstPassingFilter.isUseLights();
		boolean magLights = firstPassingFilter.isUseMagLights();
		
		if(magLights){
			// Fixed ARGB colour with on and off times of 5 and 1 ms.
			builder.setLights(0xFFFF0000, 5, 1);
		} else if(lights) {
			notifDefaults |= Notification.DEFAULT_LIGHTS;
			builder.setDefaults(notifDefaults);
		}

		boolean aggregate = prefs.getBoolean("prefAggregateAlerts", true);
	    if(!aggregate) {
	    	//Don't aggregate alerts, just pop a notification for every quake
			builder.setContentTitle(earthquakeMagString);
			builder.setContentText(shortenedAlert);
				
			Intent intent = new Intent();
			intent.setClass(context, AlertClickIntentReceiver.class);
		    intent.setAction("start_quake_alert");
		    //Pass the quake's eqid to the click receiver
		    intent.putExtra("com.example.android.notifications.selected_eqids", eqid);
		    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action and
		    // overwrites its extras, so a click carries the latest quake's eqid.
		    builder.setContentIntent(
		    		PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
		    		);
	    } else {  
	    	SharedPreferences mPrefs = Prefs.get(context);
	    	int numAlerts = mPrefs.getInt("numAlerts",0) + 1;
	    	boolean isV2 = false;
	    	
	    	//Load up previous alert(s) if they exist
	    	if(mPrefs.contains("previousAlertsV2") || !mPrefs.contains("previousAlerts")) {
	    		isV2 = true;
	    		alert = mPrefs.getString("previousAlertsV2",null);
	    		
	    		// Entry form 'magnitude region#epochMillis'; a null date stores 0, which later
	    		// shows the entry without a time.
	    		String quakeString = String.valueOf(magnitude) + " " + shortenedAlert + "#" + (date!=null?date.getTime():0);
	    		if(alert == null){
					//First of v2 alerts or first alert ever
					mPrefs.edit().putString("previousAlertsV2", quakeString).commit();
				} else {
					//Add to this new list of alerts
					//Earthquakes are added with a '+' delimiter
					alert = quakeString + "+" + alert;
					mPrefs.edit().putString("previousAlertsV2", alert).commit();	
				}
	    	} else {
		    	// The older format has no timestamp; entries are joined with ', ', newest first.
		    	String quakeString = String.valueOf(magnitude) + " " + shortenedAlert;
		    	alert = mPrefs.getString("previousAlerts",null);
				if(alert == null){
					//First pop of alerts so set new alert
					mPrefs.edit().putString("previousAlerts", quakeString).commit();
				} else {
					//Add to this new list of alerts
					//Earthquakes are added with a ',' delimiter
					alert = quakeString + ", " + alert;
					mPrefs.edit().putString("previousAlerts", alert).commit();
				}
	    	}
			
			//The eqids of the current quakes
			String eqids = mPrefs.getString("currentEqIds",null);
			//Add the current eqid to the list (it's delimited by a ',')
			if(eqids == null){
				eqids = eqid;
				mPrefs.edit().putString("currentEqIds", eqid).commit();
			} else {
				// Newest first: after quakes a then b the value is 'b,a'.
				eqids = eqid + "," + eqids;
				mPrefs.edit().putString("currentEqIds", eqids).commit();
			}
			
			//If there is more than one event then expand text
			if(numAlerts!=1){
				String summaryText = "New Earthquakes ("+numAlerts+")";
				
				if(isV2){
					int textColor;
					
					//Get the current android version font color
					int[] attrs = new int[] { android.R.attr.textColor };
					// Reads the status-bar event text colour of the current theme, falling back to
					// grey when absent; the TypedArray must be recycled after use.
					TypedArray ta = context.obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent, attrs);
					textColor = ta.getColor(0, Color.rgb(153, 153, 153));
					ta.recycle();
					
					// Keeps the RGB but sets alpha 204 of 255, about 80% opacity, for the
					// timestamps.
					textColor = Color.argb(204,Color.red(textColor),Color.green(textColor),Color.blue(textColor));
					
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				 
					//Show up to 5 earthquakes
					StringBuilder alertShortBuilder = new StringBuilder();
					// Relies on every stored entry having the 'text#millis' form written above,
					// since parts[1] is read unchecked.
					String[] quakeAlerts = alert.split("\\+");
					
					for(int i=0;i<quakeAlerts.length;i++){
						String line = quakeAlerts[i];
						String[] parts = line.split("#");
						
						String quakeString = parts[0];
						long datetime = Long.parseLong(parts[1]);

						// Only the five newest entries become inbox lines, while all of them feed
						// the collapsed content text.
						if(i<5){
							if(datetime>0){
								String relDate = DateUtils.formatDateTime(context, datetime, DateUtils.FORMAT_SHOW_TIME);
								inboxStyle.addLine(buildString(quakeString,relDate,textColor));
							}
							else {
								inboxStyle.addLine(quakeString);
							}
						}
						alertShortBuilder.append(quakeString+", ");
					}
					// Drops the final ', '; split always yields at least one entry, so the builder
					// is never empty here.
					alert = alertShortBuilder.substring(0,alertShortBuilder.length()-2);
					
					//Show how many more earthquakes are in list
					if(quakeAlerts.length>5) {
						// e.g. 7 entries give '+2 more earthquakes' and 6 give '+1 more
						// earthquake'.
						int numMore = quakeAlerts.length-5;
						String sumText = "+"+numMore+" more earthquakes";
						if(numMore==1) sumText = "+"+numMore+" more earthquake";
						inboxStyle.setSummaryText(sumText);
					}
					
					builder.setStyle(inboxStyle);
				}
				
				builder.setContentTitle(summaryText);
				builder.setContentText(alert);
			}
			else {
				builder.setContentTitle(earthquakeMagString);
				builder.setContentText(shortenedAlert);
				
			}
			
			// The delete and click intents share a target class and differ only in action, so they
			// get separate PendingIntents despite the same request code.
			Intent deleteIntent = new Intent();
			deleteIntent.setClass(context, AlertClickIntentReceiver.class);
		    deleteIntent.setAction("delete_quake_alert");
		    
		    builder.setDeleteIntent(
    				PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    				);
		    
			Intent clickIntent = new Intent(deleteIntent);
			
			clickIntent.setAction("delete_and_start_quake_alert");
			//Pass the eqids of all current quakes
			clickIntent.putExtra("com.example.android.notifications.selected_eqids", eqids);
			
			//Broadcast the list of current quakes on click
			builder.setContentIntent(
					PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT)
					);
			
			//Increment count
			mPrefs.edit().putInt("numAlerts", numAlerts).commit();
		}
		
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Fixed id 1 makes every call replace the previous notification.
	    notificationManager.notify(1, builder.getNotification());
	}
	
	/**
	 * True only when silent mode is on, both times are set to values other than 'Choose', and the
	 * current local minute of day lies strictly inside the range; the boundary minutes are not
	 * silent.
	 */
	private static boolean shouldBeSilent(Filter matchingFilter) {
		boolean beSilent = false;
		//Get silent mode from quiet time
		if(matchingFilter.isUseSilentMode())
		if(matchingFilter.getSilentFromTime()!=null&&matchingFilter.getSilentToTime()!=null)
		{
			String silentFromTime = matchingFilter.getSilentFromTime();
			String silentToTime = matchingFilter.getSilentToTime();
			
			if(!silentFromTime.equals("Choose") && !silentToTime.equals("Choose")) {
				//Compare actual time
				Calendar time = Calendar.getInstance();
				int curHour = time.get(Calendar.HOUR_OF_DAY);
				int curMin = time.get(Calendar.MINUTE);
				int totalCurMin = curHour*60 + curMin;
		
				// Times must be 'H:mm' or 'HH:mm'; other text throws when parsed.
				String[] fromTimeSplit = silentFromTime.split(":");
				int fromHour = Integer.parseInt(fromTimeSplit[0]);
				int fromMin = Integer.parseInt(fromTimeSplit[1]);
			
				String[] toTimeSplit = silentToTime.split(":");
				int toHour = Integer.parseInt(toTimeSplit[0]);
				int toMin = Integer.parseInt(toTimeSplit[1]);
			
				int fromTotalMins = fromHour*60 + fromMin;
				int toTotalMins = toHour*60 + toMin;
			
				// Example: 22:00 to 07:00 gives 1320 and 420, so the else branch applies; 23:30
				// (1410) and 06:59 (419) are silent, 07:00 (420) is not.
				if(fromTotalMins<toTotalMins){
					//from and to are on the same day
					if(totalCurMin>fromTotalMins && totalCurMin<toTotalMins){
						//current time is between from and to -> silent mode
						beSilent = true;
					}
				} else {
					//from is on a night, to is on a morning
					if(totalCurMin>fromTotalMins || totalCurMin<toTotalMins){
						//current time is somewhere between night and morning -> silent mode
						beSilent = true;
					}
				}
			}
		}
		return beSilent;
	}
	
	/**
	 * Produces 'line,  timestamp' with only the timestamp coloured, e.g. '4.6 Near Los Angeles,
	 * 3:14 PM'; indexOf locates the first occurrence of the timestamp text.
	 */
	private static SpannableString buildString(String line,String timestamp,int timestampColor){
		String main = String.format("%s,  %s",line,timestamp);
		SpannableString str = new SpannableString(main);

		int index = main.indexOf(timestamp);
		str.setSpan( new ForegroundColorSpan(timestampColor), index, index+timestamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

		return str;
	}
	
}
