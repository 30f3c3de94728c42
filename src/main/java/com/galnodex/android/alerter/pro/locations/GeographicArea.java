/*
 * Contract for serializable areas that render themselves and test whether they contain a
 * coordinate.
 */
package com.galnodex.android.alerter.pro.locations;

import java.io.Serializable;

public interface GeographicArea extends Serializable {
	
	public String toString();
	
	public String forUI();
	
	public boolean contains(double lat, double lon);
	
}
