package com.galnodex.android.apps.projectlawn;

import java.util.Date;

/**
 * One pushed earthquake. QuakeUtils.applyUserFilters sets matchingFilter to the first enabled filter it passes.
 */
public class Quake {
	public final String eqid;
	public final double lat;
	public final double lon;
	public final double mag;
	public final String region;
	public final Date date;
	public Filter matchingFilter;

	public Quake(String eqid, double lat, double lon, double mag, String region, Date date) {
		this.eqid = eqid;
		this.lat = lat;
		this.lon = lon;
		this.mag = mag;
		this.region = region;
		this.date = date;
	}
}
