package com.galnodex.android.apps.projectlawn;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Help on filters and their alert settings.
 */
public class HelpActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
