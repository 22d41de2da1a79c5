/*
 * Reads the app id from the manifest meta-data; WX_APP_ID stays null until init runs, and also
 * when the entry or the meta-data is missing.
 */
package com.zalbezo.gp.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalbezo.gp.utils.LogUtil;

/**
 * The app's ids, read from the manifest's meta-data.
 */
public class AppConfig {

	/**
	 * Static, so every caller sees the value the last init read.
	 */
	public static String WX_APP_ID;

	public static void init(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				WX_APP_ID = info.metaData.getString("WX_APP_ID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("AppConfig: " + e);
		}
	}
}
