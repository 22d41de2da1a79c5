/*
 * Writes debug lines to the Android log under one fixed tag.
 */
package com.zalbezo.gp.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "zalbezo-gp";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
