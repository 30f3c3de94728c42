/*
 * Matches coordinates within 250 miles of the location last stored in QuakeUtils. The distance is
 * geodesic in meters, converted to miles, and both text forms are fixed.
 */
package com.galnodex.android.alerter.pro.locations;

import android.location.Location;

import com.galnodex.android.alerter.pro.utils.QuakeUtils;

/*
 * Area within a fixed distance of the last known location.
 */
public class NearMeArea implements GeographicArea {
	private static final long serialVersionUID = 5164613917191524884L;
	private static final float METERS_TO_MILES = 0.0006213712f;
	private static final double NEAR_ME_RADIUS = 250;

	@Override
	public String toString() {
		return "nearme";
	}

	@Override
	public String forUI() {
		return "";
	}

	@Override
	public boolean contains(double lat, double lon) {
		// The location is read once, so the null check and the distance call see the same value;
		// until a location exists, nothing matches.
		Location mylocation = QuakeUtils.mLastKnownLocation;
		if (mylocation != null) {
			float[] results = new float[1];
			Location.distanceBetween(mylocation.getLatitude(), mylocation.getLongitude(), lat, lon, results);
			double miles = results[0] * METERS_TO_MILES;
			if (miles <= NEAR_ME_RADIUS)
				return true;
		} else {
			System.out.println("No location found, ignoring");
		}
		return false;
	}

}
