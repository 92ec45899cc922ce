/*
 * Returns the current display's pixel height and width, read from the given context's resource
 * display metrics.
 */
package com.garrenor.staywithyou;

import android.content.Context;

/**
 * Display helpers for HiddenGame's fit-to-screen scale.
 */
public class util {
	
	public static int getDisplayHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static int getDisplayWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
