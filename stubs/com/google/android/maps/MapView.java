// Stand-in for the old Google Maps add-on (com.google.android.maps), which is a renderer and no registry serves:
// a plain view with a fixed projection (the whole world, longitude left to right, latitude top to bottom)
// that draws its overlays over a plain background and hands them its touches.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private static final float EQUATOR_METERS = 40075016.686f;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFB3D9FF);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** The fixed map has no zoom. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public Projection getProjection() {
		final int w = Math.max(getWidth(), 1);
		final int h = Math.max(getHeight(), 1);
		return new Projection() {
			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint((int) ((90.0 - 180.0 * y / h) * 1e6), (int) ((360.0 * x / w - 180.0) * 1e6));
			}

			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) out = new Point();
				out.set((int) ((in.getLongitudeE6() / 1e6 + 180.0) * w / 360.0), (int) ((90.0 - in.getLatitudeE6() / 1e6) * h / 180.0));
				return out;
			}

			public float metersToEquatorPixels(float meters) {
				return meters * w / EQUATOR_METERS;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/** The topmost overlay that takes the event keeps it from the ones below. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				invalidate();
				return true;
			}
		}
		return true;
	}
}
