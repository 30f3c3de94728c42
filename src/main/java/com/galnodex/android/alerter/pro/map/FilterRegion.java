package com.galnodex.android.alerter.pro.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Map marker for a circular region; title and snippet are empty unless given.
 */
public class FilterRegion extends OverlayItem {

	/**
	 * Radius in miles; 0 until setRadius is called.
	 */
	private int radius;

	public FilterRegion(GeoPoint point) {
		this(point, "", "");
		
	}

	public FilterRegion(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	/**
	 * Sets the radius in miles of this region
	 * 
	 * @param dragRadius
	 */
	public void setRadius(int dragRadius) {
		radius = dragRadius;
	}

	/**
	 * The radius of this region in miles
	 */
	public int getRadius() {
		return radius;
	}
}
