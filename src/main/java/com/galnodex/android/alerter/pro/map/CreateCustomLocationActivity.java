/*
 * Map screen for creating or editing one circular custom location. An optional incoming
 * CustomCircleArea seeds a CustomRegionOverlay, which owns the selection, the header text and the
 * range slider; this activity only reads the overlay's selected item when OK is pressed. A naming
 * dialog then validates the name, registers new or renamed names with CustomLocationHelper, stores
 * the region as a comma-separated record, and returns the name, microdegree center and radius to
 * the caller.
 */
package com.galnodex.android.alerter.pro.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.galnodex.android.alerter.pro.locations.CustomCircleArea;
import com.galnodex.android.alerter.pro.utils.BetterDialog;
import com.galnodex.android.alerter.pro.utils.CustomLocationHelper;
import com.galnodex.android.alerter.pro.utils.ToastUtils;
import com.galnodex.android.apps.projectlawn.R;

public class CreateCustomLocationActivity extends MapActivity {

	/**
	 * Set only when editing; null means a new location, which changes both the duplicate-name
	 * check and whether the name gets registered.
	 */
	private CustomCircleArea incomingArea;

	private MapView mapView;
	private MyLocationOverlay myLocationOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("area")) {
			// The extra must hold a CustomCircleArea, otherwise this cast throws.
			incomingArea = (CustomCircleArea) getIntent().getSerializableExtra("area");
		}

		setContentView(R.layout.custom_location_map);

		final Toolbar actionbar = (Toolbar) findViewById(R.id.actionbar);
		actionbar.setTitle("Custom location editor");
		actionbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
		actionbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar.inflateMenu(R.menu.location_creator_menu);
		actionbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Help shows usage tips; other items return false, so the toolbar treats them as
				// unhandled.
				if (item.getItemId() == R.id.help) {
					BetterDialog.show(CreateCustomLocationActivity.this,
							"Long-press or Tap a spot on the map to create a new custom region",
							"Adjust slider to change the region's range",
							"Optionally move region by dragging it", "Save region by clicking OK and giving it a name");
					return true;
				}
				return false;
			}
		});

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);

		// Created here but enabled only in onResume and disabled in onPause, so location updates
		// run only while the screen is in the foreground.
		myLocationOverlay = new FixedMyLocationOverlay(this, mapView);

		// The bounds set below give the marker the size the overlay draws and hit-tests with.
		Drawable marker = getResources().getDrawable(R.drawable.btn_on);
		// Set the bounds of the drawable
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		// The overlay receives the header view so it can fill in the center and range text and
		// drive the slider itself; incomingArea, when present, becomes the preselected region.
		final CustomRegionOverlay clickedOverlay = new CustomRegionOverlay(this, marker, findViewById(R.id.header),
				mapView, incomingArea);
		mapView.getOverlays().add(clickedOverlay);

		// Added after the region overlay, so it draws above it.
		mapView.getOverlays().add(myLocationOverlay);
		mapView.postInvalidate();

		Button okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked before the dialog opens so the user is told to place a region first; the
				// OK handler checks again because it reads the selection anew.
				final FilterRegion region = clickedOverlay.getSelectedItem();
				if (region == null) {
					ToastUtils.showErrorToast(getApplicationContext(), "Location not defined - touch the map to create one");
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(CreateCustomLocationActivity.this);

					alert.setTitle("Name this custom location");
					LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					final View dialogView = factory.inflate(R.layout.custom_location_save_dialog, null);
					final TextView symbolsView = (TextView) dialogView.findViewById(R.id.symbols);
					alert.setView(dialogView);

					final EditText input = (EditText) dialogView.findViewById(R.id.name);
					// When editing, the current name is prefilled, so pressing OK without changes
					// keeps the same record.
					if (incomingArea != null) {
						input.setText(incomingArea.getName());
					}
					input.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// This is only a live warning; commas are rejected again when OK is
							// pressed, as names sit in comma-separated text such as
							// CustomCircleArea.toString.
							if (s.toString().contains(",")) {
								symbolsView.setText("Commas (,) not allowed in name");
							} else {
								symbolsView.setText("");
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}

					});

					// Make an "Ok" button to keep the update and move on
					alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Editable value = input.getText();
							String name = value.toString();
							// Checks run in order: empty, comma, then duplicates. An edited
							// location may keep its own name, but a new or renamed one must not
							// match a name CustomLocationHelper already has. Any failure shows a
							// toast and keeps the editor open.
							if (name.length() == 0) {
								ToastUtils.showErrorToast(getApplicationContext(),
										"Location name must have at least 1 character");
							} else if (name.contains(",")) {
								ToastUtils.showErrorToast(getApplicationContext(), "Commas cannot be in location name");
							} else if (incomingArea != null && !incomingArea.getName().equals(name)
									&& CustomLocationHelper.contains(CreateCustomLocationActivity.this, name)) {
								// modified the name so check if it doesn't interfere
								ToastUtils.showErrorToast(getApplicationContext(),
										"A location with this name already exists");
							} else if (incomingArea == null && CustomLocationHelper.contains(CreateCustomLocationActivity.this, name)) {
								// adding new region with same name as another
								ToastUtils.showErrorToast(getApplicationContext(),
										"A location with this name already exists");

							} else {

								FilterRegion region = clickedOverlay.getSelectedItem();
								if (region == null) {
									ToastUtils.showErrorToast(getApplicationContext(),
											"Location not defined - touch the map to create one");
								} else {

									// names have been verified by here

									if (incomingArea == null || !incomingArea.getName().equals(name)) {
										// adding
										CustomLocationHelper.add(CreateCustomLocationActivity.this, name);
									}

									// The record is 0, then integer microdegree latitude and
									// longitude, then the radius in miles, for example
									// 0,37774900,-122419400,100. Only new or renamed names are
									// registered just before this, so an unchanged edit only
									// updates the record.
									String customLocationString = "0," + region.getPoint().getLatitudeE6() + ","
											+ region.getPoint().getLongitudeE6() + "," + region.getRadius();
									CustomLocationHelper.createOrUpdate(CreateCustomLocationActivity.this, name,
											customLocationString);

									// lat and lon go back as int microdegrees, not decimal
									// degrees.
									Intent data = new Intent();
									data.putExtra("name", name);
									data.putExtra("lat", region.getPoint().getLatitudeE6());
									data.putExtra("lon", region.getPoint().getLongitudeE6());
									data.putExtra("radius", region.getRadius());

									setResult(RESULT_OK, data);
									finish();

								}

							}
						}
					});

					// Make a "Cancel" button that closes the editor
					alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancel ends the whole editor, not only the dialog.
							setResult(RESULT_CANCELED);
							finish();
						}
					});
					AlertDialog dialog = alert.create();
					dialog.show();
				}
			}
		});

		Button deleteButton = (Button) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes without calling setResult and without changing stored locations.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
