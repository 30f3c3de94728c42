/*
 * Keeps the names of custom locations as one comma-separated preference string, and stores each
 * location's definition under its own key made by prefixing the name with filter_. add appends a
 * name to the list and createOrUpdate writes a definition. remove drops both the name and the
 * definition, and the two getters parse a definition back. A definition is itself comma-separated:
 * the first field is a shape code, and only code 0 is handled, as a circle. A circle gives
 * latitude and longitude in millionths of a degree, followed by a radius.
 */
package com.galnodex.android.alerter.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnodex.android.alerter.pro.locations.CustomCircleArea;
import com.galnodex.android.alerter.pro.locations.CustomGeographicArea;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CustomLocationHelper {
	
	/**
	 * Returns an empty list, not null, when nothing is stored.
	 */
	public static ArrayList<String> getCustomLocationList(Context context) {
		SharedPreferences prefs = Prefs.get(context);
		String list = prefs.getString("customLocationCsvList", null);
		ArrayList<String> retlist = new ArrayList<String>();
		if (list != null) {
			String[] locations = list.split(",");
			
			for (String location : locations) {
				retlist.add(location);
			}
			return retlist;
		}
		return retlist;
	}
	
	/**
	 * Slot zero always holds the create option, so the array has one more slot than there are
	 * stored names; a list of "Home,Work" gives create option, Home, Work.
	 */
	public static CharSequence[] createCustomLocationList(Context context) {
		SharedPreferences prefs = Prefs.get(context);
		String list = prefs.getString("customLocationCsvList", null);
		int numPreviousLocations = 0;
		String[] locations = null;
		if (list != null) {
			locations = list.split(",");
			numPreviousLocations = locations.length;
		}
		CharSequence[] ret = new CharSequence[numPreviousLocations + 1];
		ret[0] = "Create new location";
		
		for (int i = 0 ; i < numPreviousLocations ; i++) {
			ret[i+1] = locations[i];
		}
		return ret;
	}
	
	public static boolean contains(Context context, final String name) {
		SharedPreferences prefs = Prefs.get(context);
		String list = prefs.getString("customLocationCsvList", null);
		if (list != null) {
			String[] locations = list.split(",");
			for (int i = 0 ; i < locations.length ; i++) {
				// Exact, case-sensitive comparison against each stored name.
				if (locations[i].equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean add(Context context, String name) {
		SharedPreferences prefs = Prefs.get(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		String list = prefs.getString("customLocationCsvList", null);
		// add does no duplicate check; adding "Home" twice stores "Home,Home".
		if (list == null) {
			// create for first time
			editor.putString("customLocationCsvList", name);
		} else {
			// append to list with comma separation
			list += "," + name;
			editor.putString("customLocationCsvList", list);
		}
		
		return editor.commit();
	}
	
	// Returns true if found and removed that location, false if not found
	public static boolean remove(Context context, final String name) {
		SharedPreferences prefs = Prefs.get(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		String list = prefs.getString("customLocationCsvList", null);
		if (list != null) {
			boolean found = false;
			// remove item from list and store result
			StringBuilder sb = new StringBuilder();
			
			String[] locations = list.split(",");
			// Every entry equal to name is skipped, so all duplicates go at once; each kept entry
			// is followed by a comma, which is trimmed below.
			for (int i = 0 ; i < locations.length ; i++) {
				if (!locations[i].equals(name)) {
					sb.append(locations[i]).append(",");
				} else {
					found = true;
				}
				
			}
			if (found) {
				// delete this item location info from prefs
				editor.remove("filter_" + name);
				
				// Storing null for a key in SharedPreferences removes it, so later reads of the
				// list return null and the empty-list paths apply.
				if (sb.length() == 0) {
					// no locations left, clear the list
					editor.putString("customLocationCsvList", null);
				} else {
					// delete last comma, put result in prefs
					sb.deleteCharAt(sb.length() -1);
					editor.putString("customLocationCsvList", sb.toString());
				}
				return editor.commit();
			}
		}
		return false;
	}
	
	/**
	 * Writes only the definition; the name is not added to the list, so add must also be called
	 * for it to be listed.
	 */
	public static boolean createOrUpdate(Context context, String name, String customLocationString) {
		SharedPreferences prefs = Prefs.get(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("filter_" + name, customLocationString);
        return editor.commit();
	}

	/**
	 * For "0,37774900,-122419400,25" this returns "Home (37.775, -122.419 25 miles)", with a
	 * degree sign after each coordinate. Each coordinate is divided by 1E6 and rounded to three
	 * decimals. An unknown name or any shape code other than 0 gives null.
	 */
	public static String getString(Context context, CharSequence name) {
		SharedPreferences prefs = Prefs.get(context);
		
		String location = prefs.getString("filter_" + name, null);
		if (location != null) {
			String[] tokens = location.split(",");
			if (Integer.parseInt(tokens[0]) == 0) {
				DecimalFormat df = new DecimalFormat(".###");
				char degreeSymbol = 0x00B0;
				String latString =  df.format(Double.parseDouble(tokens[1])/1E6);
				String lonString =  df.format(Double.parseDouble(tokens[2])/1E6);
				return name + " (" + latString + degreeSymbol + ", " + lonString + degreeSymbol + " " + tokens[3] + " miles)";
			}
		}
		return null;
	}
	
	/**
	 * Same parsing as getString, but the radius goes through Integer.parseInt, so "25" works while
	 * "25.5" throws NumberFormatException.
	 */
	public static CustomGeographicArea getCustomGeographicArea(Context context, String name) {
		SharedPreferences prefs = Prefs.get(context);
		
		String location = prefs.getString("filter_" + name, null);
		if (location != null) {
			String[] tokens = location.split(",");
			if (Integer.parseInt(tokens[0]) == 0) {
				return new CustomCircleArea(name,
											Double.parseDouble(tokens[1])/1E6, 		// lat
											Double.parseDouble(tokens[2])/1E6,		// lon
											Integer.parseInt(tokens[3]));			// rad
			}
		}
		return null;
	}
}
