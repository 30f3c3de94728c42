/*
 * Base for named areas: it holds the name, plus a shared three-decimal formatter and degree sign
 * that subclasses use for display text.
 */
package com.galnodex.android.alerter.pro.locations;

import java.text.DecimalFormat;

public abstract class CustomGeographicArea implements GeographicArea {
	private static final long serialVersionUID = 7073694861233413423L;

	protected static DecimalFormat df = new DecimalFormat(".###");
	protected static char degSymbol = 176;

	protected String name;

	public CustomGeographicArea(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
