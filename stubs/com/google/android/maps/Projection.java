// Stand-in for the old Google Maps add-on (com.google.android.maps): converts between a map view's pixels and the world.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	GeoPoint fromPixels(int x, int y);

	Point toPixels(GeoPoint in, Point out);

	float metersToEquatorPixels(float meters);
}
