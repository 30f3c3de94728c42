/*
 * Shows the bundled changelog HTML asset in a WebView, which is loaded once in onCreate, and
 * closes the screen when the action bar's home button is pressed.
 */
package com.galnodex.android.apps.projectlawn;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;

public class ChangelogActivity extends ActionBarActivity {

	private static final String CHANGELOG_HTML_FILE = "file:///android_asset/changelog-en.html";
	
	private WebView mWebViewChanges;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the activity with finish instead of navigating up; every other item goes to
		// the default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changelog_activity);
		ensureUi();
	}
	
    private void ensureUi() {
    	mWebViewChanges = (WebView)findViewById(R.id.webView);
    	mWebViewChanges.loadUrl(CHANGELOG_HTML_FILE);
    }
	
}
