/*
 * Holds one alert rule: an ID, a minimum magnitude, a geographic area with its location mode, an
 * enabled flag, and sound, vibration, light and silent-period options. toString writes the rule as
 * one comma-separated record, and createFromString parses such a record back in the same token
 * order. When a record ends right after its location, createFromString builds the notification
 * options from older default preferences instead.
 */
package com.galnodex.android.apps.projectlawn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galnodex.android.alerter.pro.locations.CustomCircleArea;
import com.galnodex.android.alerter.pro.locations.GeographicArea;
import com.galnodex.android.alerter.pro.locations.NearMeArea;
import com.galnodex.android.alerter.pro.locations.WorldwideArea;

import java.io.Serializable;

public class Filter implements Serializable {
	
	private static final long serialVersionUID = -834826919808298642L;

    private long id;
    private Float magnitude;
    private GeographicArea location;
    /**
     * Holds NEAR_ME, WORLDWIDE or CUSTOM, and createFromString uses it to decide how many location
     * tokens to read.
     */
    private int locationMode;
    private boolean enabled;
    private boolean useRingtone;
    private String ringtone;
    private boolean useVibrate;
    private boolean useMagVibrate;
    private boolean useLights;
    private boolean useMagLights;
    private boolean useSilentMode;
    private String silentFromTime;
    private String silentToTime;
    
    /**
     * These numbers are written into stored records, so changing them would change how saved
     * filters are read back.
     */
    public static final int NEAR_ME = 0;
    public static final int WORLDWIDE = 1;
    public static final int CUSTOM = 2;
 
    /**
     * Always starts enabled, which is why createFromString calls setEnabled after construction.
     */
    public Filter(long id, float magnitude, GeographicArea location, int locationMode, boolean useSound, String ringTone,
    		boolean useVibrate, boolean useMagVibrate, boolean useLights, boolean useMagLights, boolean useSilentMode, String silentFromTime, String silentToTime) {
        this.id = id;
        this.magnitude = magnitude;
        this.location = location;
        this.locationMode = locationMode;
        this.enabled = true;
        this.useRingtone = useSound;
        this.ringtone = ringTone;
        this.useVibrate = useVibrate;
        this.useMagVibrate = useMagVibrate;
        this.useLights = useLights;
        this.useMagLights = useMagLights;
        this.useSilentMode = useSilentMode;
        this.silentFromTime = silentFromTime;
        this.silentToTime = silentToTime;
    }
    
    
    public Float getMagnitude() {
    	return magnitude;
    }
    
    public GeographicArea getLocation() {
    	return location;
    }
    
    public int getLocationMode() {
    	return locationMode;
    }
 
    public long getId(){
        return id;
    }
    
    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }
    
    public boolean isEnabled() {
    	return enabled;
    }

	public String getRingtone() {
		return ringtone;
	}
 
	public boolean isUseRingtone() {
		return useRingtone;
	}
	
	public boolean isUseLights() {
		return useLights;
	}
	
	public boolean isUseVibrate() {
		return useVibrate;
	}
	
	public boolean isUseMagLights() {
		return useMagLights;
	}

	public boolean isUseMagVibrate() {
		return useMagVibrate;
	}
	
	public boolean isUseSilentMode() {
		return useSilentMode;
	}
	
	public String getSilentFromTime() {
		return silentFromTime;
	}
	
	public String getSilentToTime() {
		return silentToTime;
	}
	
	/**
	 * Writes the nine option fields in a fixed order, with each boolean as "1" or "0".
	 * createFromString reads them back in exactly this order.
	 */
	private String makeSettingsString(){
		StringBuilder sb = new StringBuilder();
		
		sb.append((useRingtone ? "1" : "0")).append(",");
		sb.append(ringtone).append(",");
		sb.append((useVibrate ? "1" : "0")).append(",");
		sb.append((useMagVibrate ? "1" : "0")).append(",");
		sb.append((useLights ? "1" : "0")).append(",");
		sb.append((useMagLights ? "1" : "0")).append(",");
		sb.append((useSilentMode ? "1" : "0")).append(",");
		sb.append(silentFromTime).append(",");
		sb.append(silentToTime);

		return sb.toString();
	}
    
    @Override
    public String toString(){
    	// Record layout: id, enabled, magnitude, mode, the location's own text, then the nine
    	// options. For example, an enabled worldwide filter begins "7,1,4.5,1," followed by the
    	// location text and then fields such as "1,Choose,0,0,1,0,0,Choose,Choose".
    	return (id + "," + (enabled ? "1" : "0") + "," + magnitude + "," + locationMode + "," + location + "," + makeSettingsString());
    }
 
    /**
     * Tokens are consumed in order through tokenPosition. Bad numbers throw NumberFormatException,
     * and a record too short for its layout throws ArrayIndexOutOfBoundsException. The context is
     * used only for the older-record path.
     */
    public static Filter createFromString(String filterString, Context context) {
    	String[] tokens = filterString.split(",");
    	int tokenPosition = 0;
    	
    	long id = Long.parseLong(tokens[tokenPosition++]);
    	boolean enabled = (Integer.parseInt(tokens[tokenPosition++]) == 1);
    	float mag = Float.parseFloat(tokens[tokenPosition++]);
    	int locationMode = Integer.parseInt(tokens[tokenPosition++]);
    	GeographicArea geoArea = null;
    	
    	// Reads the area type token. Only "C" builds a CustomCircleArea from four more tokens, so
    	// any other type leaves geoArea null after consuming just that one token.
    	if(locationMode == CUSTOM){
        	String type = tokens[tokenPosition++];
        	if(type.equals("C")){
            	String name =  tokens[tokenPosition++];
            	double lat =  Double.parseDouble(tokens[tokenPosition++]);
            	double lon =  Double.parseDouble(tokens[tokenPosition++]);
            	int rad =  Integer.parseInt(tokens[tokenPosition++]);
            	geoArea = new CustomCircleArea(name, lat, lon, rad);
        	}
    	} else if(locationMode == NEAR_ME){
    		// Skip the serialized location token.
    		tokenPosition++;
    		geoArea = new NearMeArea();	    		
    	} else if(locationMode == WORLDWIDE){
    		// As with NEAR_ME, exactly one location token is skipped. An unknown mode skips none
    		// and leaves geoArea null.
    		tokenPosition++;
    		geoArea = new WorldwideArea();
    	}
    	
		boolean tUseRingtone = false;
    	String tRingtone = "Choose";
		boolean tUseVibrate = false;
		boolean tUseMagVibrate = false;
		boolean tUseLights = false;
		boolean tUseMagLights = false;
		boolean tUseSilentMode = false;
		String tSilentFromTime = "Choose";
		String tSilentToTime = "Choose";
		
		// Any token left after the location means the option fields are present. For example,
		// "3,1,5.0,0,X" has five tokens and tokenPosition ends at 5, so it takes the preferences
		// branch.
		if(tokens.length > tokenPosition){
			tUseRingtone = (Integer.parseInt(tokens[tokenPosition++]) == 1);
			tRingtone = tokens[tokenPosition++];
			tUseVibrate = (Integer.parseInt(tokens[tokenPosition++]) == 1);
			tUseMagVibrate = (Integer.parseInt(tokens[tokenPosition++]) == 1);
			tUseLights = (Integer.parseInt(tokens[tokenPosition++]) == 1);
			tUseMagLights = (Integer.parseInt(tokens[tokenPosition++]) == 1);
			tUseSilentMode = (Integer.parseInt(tokens[tokenPosition++]) == 1);
			tSilentFromTime = tokens[tokenPosition++];
			tSilentToTime = tokens[tokenPosition++];
			
		} else {
			//Upgrade default options.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			
			tUseVibrate = settings.getBoolean("vibrateNotification", false);
			tUseMagVibrate = settings.getBoolean("vibrateMagNotification", false);
			
			boolean prefAlertSoundDefault = settings.getBoolean("prefAlertSound", false);
			boolean prefAlertSoundCustom = settings.getBoolean("prefAlertSoundCustom", false);
			String custom = settings.getString("prefAlertSoundCustomRingtone", null);
			// The default sound without a custom choice turns the ringtone on with "Choose". A
			// custom choice with a stored ringtone uses that ringtone. Anything else leaves it
			// off, while lights and silent mode stay false and the times stay "Choose".
			if(prefAlertSoundDefault && !prefAlertSoundCustom) {
				tRingtone = "Choose";
				tUseRingtone = true;
			} else if (prefAlertSoundCustom && custom != null) {
				tRingtone = custom;
				tUseRingtone = true;
			} else {
				tRingtone = "Choose";
				tUseRingtone = false;
			}
		}
 
    	Filter filter = new Filter(id, mag, geoArea, locationMode, tUseRingtone, tRingtone, tUseVibrate, tUseMagVibrate, tUseLights, tUseMagLights, tUseSilentMode, tSilentFromTime, tSilentToTime);
        // Restores the parsed flag, which the constructor always sets to true.
        filter.setEnabled(enabled);
        return filter;
    }
}
