/*
 * A named circular region, given by a center in decimal degrees and a radius in miles. It
 * serializes to a comma-separated record, formats itself for display, turns its center into a
 * microdegree map point, and tests whether a coordinate falls inside it.
 */
package com.galnodex.android.alerter.pro.locations;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public class CustomCircleArea extends CustomGeographicArea {
	private static final long serialVersionUID = 5164613917191524884L;
	private static final float METERS_TO_MILES = 0.0006213712f;
	private double lat;
	private double lon;
	private int radius;

	public CustomCircleArea(String name, double lat, double lon, int radius) {
		super(name);
		this.lat = lat;
		this.lon = lon;
		this.radius = radius;
	}

	@Override
	public String toString() {
		return "C," + name + "," + lat + "," + lon + "," + radius;
	}

	@Override
	public String forUI() {
		String latString = df.format(lat);
		String lonString = df.format(lon);
		return name + " (" + latString + degSymbol + ", " + lonString + degSymbol + " " + radius + " miles)";
	}

	public int getRadius() {
		return radius;
	}

	public GeoPoint getCenter() {
		// GeoPoint takes integer microdegrees, and the cast truncates toward zero, so 37.7749999
		// becomes 37774999.
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}

	@Override
	public boolean contains(double lat, double lon) {
		float[] results = new float[1];
		// distanceBetween writes meters into results[0]; converting that to miles lets it be
		// compared with radius, and a point exactly on the edge counts as inside.
		Location.distanceBetween(this.lat, this.lon, lat, lon, results);
		double miles = results[0] * METERS_TO_MILES;
		if (miles <= radius) {
			return true;
		}
		return false;
	}
}
