/*
 * App-wide static flags: log tag, constant debug switch and changeable free-edition flag.
 */
package com.galnodex.android.alerter.pro.utils;

public class Settings {

	public static String TAG = "EA";
	public final static boolean DEBUG = false;
	public static boolean FREE = true;
	
}
