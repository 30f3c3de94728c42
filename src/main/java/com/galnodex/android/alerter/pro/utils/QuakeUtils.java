/*
 * Turns '+'-separated quake records into Quake objects and keeps only those the user's stored
 * filters accept. createFromString and createFromString2 parse two record layouts, the second also
 * reading a UTC time, and both round magnitudes to one decimal through magFormat. applyUserFilters
 * loads every enabled filter from FilterDatabase, refreshing the shared mLastKnownLocation when a
 * filter is location based, then tags each kept quake with the first filter it passes.
 */
package com.galnodex.android.alerter.pro.utils;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.galnodex.android.apps.projectlawn.Filter;
import com.galnodex.android.apps.projectlawn.LastLocationFinder;
import com.galnodex.android.apps.projectlawn.Quake;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class QuakeUtils {
	
	/**
	 * '.#' with US symbols rounds to one decimal and always writes '.', so parseDouble can read it
	 * back: 3.46 gives '3.5', 0.34 gives '.3', which parseDouble also accepts.
	 */
	private static final DecimalFormat magFormat = new DecimalFormat(".#",new DecimalFormatSymbols(Locale.US));
	/**
	 * Reads 'weekday, month day, year HH:mm:ss' as UTC once quotes and the ' UTC' suffix are
	 * removed.
	 */
	private static final SimpleDateFormat incomingDate = new SimpleDateFormat("EEEE, MMMM dd, yyyy HH:mm:ss",Locale.US);
	static {
		incomingDate.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	public static Location mLastKnownLocation;
	
	public static List<Quake> createFromString(String quakeString) {
		String[] quakesArray = quakeString.split("\\+");
		List<Quake> list = new ArrayList<Quake>();
		
		for(String line : quakesArray){
			//add each earthquake to list
			String[] quotes = line.split("\"");
			String eqid = quotes[0].split(",")[1];
			String[] tokens = quotes[2].split(",");
			
			double lat = Double.parseDouble(tokens[1]);
			double lon = Double.parseDouble(tokens[2]);
			double mag = Double.parseDouble(magFormat.format(Double.parseDouble(tokens[3])));
			String region = quotes[3];
			list.add(new Quake(eqid,lat,lon,mag,region,null));				
		}
		return list;
	}
	
	public static List<Quake> createFromString2(String quakeString) {
		String[] quakesArray = quakeString.split("\\+");
		List<Quake> list = new ArrayList<Quake>();
		
		for(String line : quakesArray){
			// Splits only on commas followed by an even number of quotes, i.e. outside quoted
			// fields, so a quoted region containing commas stays one token.
			String[] tokens = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
			
			String eqid = tokens[1];
			String dateTime = tokens[3];
			double lat = Double.parseDouble(tokens[4]);
			double lon = Double.parseDouble(tokens[5]);
			double mag = Double.parseDouble(magFormat.format(Double.parseDouble(tokens[6])));
			String region = tokens[9].replace("\"", "").trim();
			
			Date date = null;
			try {
				// On a parse failure the quake is still added, with a null date.
				date = incomingDate.parse(dateTime.replace("\"", "").replaceFirst(" UTC", ""));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			list.add(new Quake(eqid,lat,lon,mag,region,date));				
		}
		return list;
	}

	public static List<Quake> applyUserFilters(Context context, List<Quake> incomingQuakes){
		ArrayList<Filter> list = new ArrayList<Filter>();
		List<Quake> outgoingQuakes = new ArrayList<Quake>();
		
		Cursor mCursor = FilterDatabase.get(context).lookupHistory();
		
		// An empty table makes moveToFirst false, so no filters load and the result is empty.
		if (mCursor.moveToFirst() && mCursor.getCount()>0 ) {
			while (mCursor.isAfterLast() == false) {
				String filterString = mCursor.getString(FilterDatabase.FILTER_INDEX);
				if(filterString!=null){
					Filter filter = Filter.createFromString(filterString, context);
					if(filter.isEnabled()){
						if(filter.getLocationMode()==Filter.NEAR_ME){
							//Location based filter, get last known location
							getLastKnownLocation(context);
						} 
						list.add(filter);
					}
				}
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		
		for (Quake quake : incomingQuakes) {
			// Filters are tried in cursor order and the first passing both tests wins; the
			// incoming Quake is modified, and a quake no filter accepts is dropped.
			for (Filter filter : list) {
				// Inclusive float comparison: a 4.0 quake passes a 4.0 filter.
				if((float)quake.mag >= filter.getMagnitude()){
					if(filter.getLocation().contains(quake.lat, quake.lon)){
						quake.matchingFilter = filter;
						outgoingQuakes.add(quake);
						break;
					}
				}
			}
		}
		return outgoingQuakes;
	}
	
	public static void getLastKnownLocation(Context context){
		LastLocationFinder finder = new LastLocationFinder(context);
		mLastKnownLocation = finder.getLastLocation();
	}
	
}
