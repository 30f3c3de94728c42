package com.galnodex.android.apps.projectlawn;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
