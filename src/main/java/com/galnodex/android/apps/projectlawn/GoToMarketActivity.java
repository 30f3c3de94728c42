package com.galnodex.android.apps.projectlawn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Opened by a tapped alert when Earthquake Alert is not installed: says it is needed and opens its store page.
 */
public class GoToMarketActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_to_market);
		findViewById(R.id.market).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.android.quake")));
				finish();
			}
		});
	}
}
