/*
 * Map overlay that lets the user place, drag and resize circular regions, mirroring the selected
 * one into header labels and a range slider. Regions live in items, which ItemizedOverlay reads
 * through populate, size and createItem. selectedItem is the region the slider edits and the
 * activity saves. Taps or long presses create regions; dragging a marker drops a replacement at
 * the release point; draw turns each radius in miles into pixels via the projection.
 */
package com.galnodex.android.alerter.pro.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.galnodex.android.alerter.pro.locations.CustomCircleArea;
import com.galnodex.android.apps.projectlawn.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to extend ItemizedOverlay to draw custom regions for user-based areas
 */
public class CustomRegionOverlay extends ItemizedOverlay<FilterRegion> implements SeekBar.OnSeekBarChangeListener {

	private static final float MILES_TO_METERS = 1609.344f;
	private static final float MILES_TO_KM = 1.609344f;

	private static final DecimalFormat df = new DecimalFormat(".###");
	private static final char degreeSymbol = 176;

	private List<FilterRegion> items = new ArrayList<FilterRegion>();
	private Drawable marker = null;
	/**
	 * The region being dragged; it is removed from items during the drag, so it is neither drawn
	 * nor hit-tested until ACTION_UP.
	 */
	private FilterRegion inDrag = null;
	final GestureDetector gestureDetector;
	/**
	 * Counts move events since the last ACTION_DOWN, to tell taps from pans and drags from
	 * presses.
	 */
	private int moveCount;
	/**
	 * Set once the first region exists; after that, plain taps no longer create regions.
	 */
	private boolean pointCreated;
	private TextView centerPointTextLabel, centerPointText, rangeTextLabel, rangeText;
	private SeekBar rangeBar;
	private FilterRegion selectedItem;
	private MapView mMapView;
	private Paint accuracyPaint;
	private Context context;

	/**
	 * Create the custom region overlay
	 * 
	 * @param marker
	 *            the marker to use for overlay display
	 * @param context
	 *            the context, normally the activity that calls the overlay
	 */
	public CustomRegionOverlay(Context context, Drawable marker, View header, MapView mapView, CustomCircleArea initialArea) {
		super(marker);

		gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
			public void onLongPress(MotionEvent e) {
				int x = (int) e.getX();
				int y = (int) e.getY();

				// Converts the pressed pixel to a map point and gives the region the same
				// 1000-mile starting radius as a tap.
				FilterRegion newSpot = new FilterRegion(mMapView.getProjection().fromPixels(x, y));
				newSpot.setRadius(1000);

				initSelectedArea(newSpot);
			}
		});

		this.context = context;
		this.marker = marker;
		pointCreated = false;

		accuracyPaint = new Paint();
		accuracyPaint.setAntiAlias(true);
		accuracyPaint.setStrokeWidth(2.0f);

		centerPointTextLabel = (TextView) header.findViewById(R.id.centerPointTextViewLabel);
		centerPointText = (TextView) header.findViewById(R.id.centerPointTextView);
		rangeTextLabel = (TextView) header.findViewById(R.id.distanceTextViewLabel);
		rangeText = (TextView) header.findViewById(R.id.distanceTextView);

		rangeBar = (SeekBar) header.findViewById(R.id.rangeSeekBar);
		// Stays disabled until a region exists, because onProgressChanged writes to selectedItem.
		rangeBar.setEnabled(false);
		rangeBar.setOnSeekBarChangeListener(this);

		mMapView = mapView;

		populate();

		// An edited area starts out selected, with its center and radius shown in the header.
		if (initialArea != null) {
			FilterRegion newSpot = new FilterRegion(initialArea.getCenter());
			newSpot.setRadius(initialArea.getRadius());

			initSelectedArea(newSpot);
		}
	}

	public FilterRegion getSelectedItem() {
		return selectedItem;
	}

	@Override
	protected FilterRegion createItem(int i) {
		return (items.get(i));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (FilterRegion item : items) {
			Point pt = new Point();
			mapView.getProjection().toPixels(item.getPoint(), pt);
			// Pixel radius depends on zoom and on the region's latitude, converted here from
			// microdegrees to degrees.
			int pixels = milesToRadius(item.getRadius(), mapView, item.getPoint().getLatitudeE6() / 1E6);

			accuracyPaint.setColor(0xFF000000);
			accuracyPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(pt.x, pt.y, pixels, accuracyPaint);

			// A 1-pixel white ring just outside the 2-pixel black one, then a faint fill; the
			// width is set back to 2 for the next region.
			accuracyPaint.setStrokeWidth(1.0f);
			accuracyPaint.setColor(0xFFFFFFFF);
			accuracyPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(pt.x, pt.y, pixels + 1, accuracyPaint);

			accuracyPaint.setStrokeWidth(2.0f);
			accuracyPaint.setColor(0x18000000);
			accuracyPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(pt.x, pt.y, pixels, accuracyPaint);
		}
		// Markers are drawn after the circles, so they sit on top.
		super.draw(canvas, mapView, false);
		boundCenter(marker);
	}

	public static int milesToRadius(float miles, MapView map, double latitude) {
		return (metersToRadius(miles * MILES_TO_METERS, map, latitude));
	}

	public static int metersToRadius(float meters, MapView map, double latitude) {
		// metersToEquatorPixels holds only at the equator; dividing by cos(latitude) applies the
		// Mercator stretch, so at 60 degrees, where cos is 0.5, the circle is twice as many pixels
		// wide.
		return (int) (map.getProjection().metersToEquatorPixels(meters) * (1 / Math.cos(Math.toRadians(latitude))));
	}

	public int size() {
		return (items.size());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		gestureDetector.onTouchEvent(event);

		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		boolean result = false;

		if (action == MotionEvent.ACTION_DOWN) {
			boolean foundMarker = false;
			for (FilterRegion item : items) {
				Point p = new Point(0, 0);

				mapView.getProjection().toPixels(item.getPoint(), p);

				// hitTest receives the touch offset from the marker's pixel position, so only
				// touches on the marker image start a drag.
				if (hitTest(item, marker, x - p.x, y - p.y)) {
					selectedItem = item;

					result = true;

					inDrag = item;
					items.remove(inDrag);
					populate();

					moveCount = 0;

					foundMarker = true;
					break;
				}
			}

			if (!foundMarker) {
				// then it is the new point, mark the movecount as 0.
				moveCount = 0;
			}
		} else if (action == MotionEvent.ACTION_MOVE && inDrag != null) {
			moveCount++;
			result = true;
		} else if (action == MotionEvent.ACTION_UP && inDrag != null) {
			GeoPoint pt = mapView.getProjection().fromPixels(x, y);

			// More than three moves counts as a drag: a new region with the same radius is placed
			// at the release point and selected. Otherwise the original is put back unchanged.
			if (moveCount > 3) {
				FilterRegion toDrop = new FilterRegion(pt);
				toDrop.setRadius(selectedItem.getRadius());
				fillHeaderText(toDrop);
				selectedItem = toDrop;
				items.add(toDrop);
			} else {
				// drag began but was released in same place
				items.add(inDrag);
			}

			populate();

			inDrag = null;
			result = true;

		} else if (action == MotionEvent.ACTION_MOVE && !pointCreated) {
			// Before any region exists, moves are counted so a pan is not taken for a tap; an
			// ACTION_UP after fewer than two moves creates a 1000-mile region there.
			moveCount++;
		} else if (action == MotionEvent.ACTION_UP && !pointCreated && moveCount < 2) {
			FilterRegion newSpot = new FilterRegion(mapView.getProjection().fromPixels(x, y));
			newSpot.setRadius(1000);

			result = initSelectedArea(newSpot);

		}

		// Handled events return true, so the map does not pan as well; others go to the default
		// handling.
		return (result || super.onTouchEvent(event, mapView));
	}

	/**
	 * Shared by tap, long press and the constructor; it always returns true, so the touch counts
	 * as consumed.
	 */
	private boolean initSelectedArea(FilterRegion newSpot) {
		items.add(newSpot);
		selectedItem = newSpot;

		populate();

		pointCreated = true;

		centerPointTextLabel.setText("Center:  ");
		rangeTextLabel.setText("Range:  ");

		rangeBar.setEnabled(true);

		fillHeaderText(newSpot);
		return true;
	}

	private void fillHeaderText(FilterRegion region) {
		String latString = df.format(region.getPoint().getLatitudeE6() / 1E6);
		String lonString = df.format(region.getPoint().getLongitudeE6() / 1E6);

		centerPointText.setText(latString + degreeSymbol + ", " + lonString + degreeSymbol);
		setRangeText(region.getRadius());
		// Progress set from code reaches onProgressChanged with fromUser false, so it is not
		// written back to the region.
		rangeBar.setProgress(region.getRadius());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// progress / 25 is integer division, so the value snaps down to a multiple of 25: 137
			// gives 125 and 24 gives 0.
			progress = Math.round(progress / 25) * 25;

			selectedItem.setRadius(progress);
			setRangeText(progress);

			mMapView.invalidate();
		}
	}

	private void setRangeText(int progress) {
		// Kilometers are truncated, so 100 miles shows as 160 km.
		rangeText.setText(progress + " miles (" + (int) (progress * MILES_TO_KM) + " km)");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
