package com.zalbezo.gp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences.
 */
public class PrefsUtil {

	/** The stored value of the default's type (String, Integer, Long, Float or Boolean), or the default. */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		}
		return sp.getString(key, (String) defaultValue);
	}
}
