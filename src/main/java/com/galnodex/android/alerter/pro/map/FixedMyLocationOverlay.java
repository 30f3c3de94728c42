package com.galnodex.android.alerter.pro.map;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The map editor's location dot.
 */
public class FixedMyLocationOverlay extends MyLocationOverlay {
	public FixedMyLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
	}
}
