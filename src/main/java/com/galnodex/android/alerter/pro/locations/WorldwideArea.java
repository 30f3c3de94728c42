/*
 * An unbounded area: every coordinate matches, it serializes as a fixed token, and it shows no
 * display text.
 */
package com.galnodex.android.alerter.pro.locations;

public class WorldwideArea implements GeographicArea {
	private static final long serialVersionUID = 5164613917191524884L;

	@Override
	public String toString() {
		return "worldwide";
	}

	@Override
	public String forUI() {
		return "";
	}

	@Override
	public boolean contains(double lat, double lon) {
		return true;
	}

}
