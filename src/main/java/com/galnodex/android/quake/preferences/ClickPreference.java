/*
 * A plain Preference subclass that only hands its context and XML attributes to the base
 * constructor.
 */
package com.galnodex.android.quake.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ClickPreference extends Preference {

	public ClickPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
