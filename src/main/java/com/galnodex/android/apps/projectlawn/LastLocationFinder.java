package com.galnodex.android.apps.projectlawn;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Finds the device's last location without waiting for a new fix.
 */
public class LastLocationFinder {
	private final LocationManager locationManager;

	public LastLocationFinder(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The newest last-known fix of any location provider, or null when none has one.
	 */
	public Location getLastLocation() {
		Location newest = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}
}
