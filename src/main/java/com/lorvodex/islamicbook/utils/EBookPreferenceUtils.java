/*
 * Static helpers that read and write single boolean and int values in a named, app-private
 * SharedPreferences file. Each save uses commit(), so the write has finished before the call
 * returns. Each read falls back to the given default when the key is absent.
 */
package com.lorvodex.islamicbook.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class EBookPreferenceUtils {

	private static SharedPreferences getPrefs(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static boolean getBoolPref(Context context, String prefName,
			String key, boolean defaultValue) {
		return getPrefs(context, prefName).getBoolean(key, defaultValue);
	}

	public static void saveBoolPref(Context context, String prefName,
			String key, boolean value) {
		getPrefs(context, prefName).edit().putBoolean(key, value).commit();
	}

	public static int getIntPref(Context context, String prefName, String key,
			int defaultValue) {
		return getPrefs(context, prefName).getInt(key, defaultValue);
	}

	public static void saveIntPref(Context context, String prefName,
			String key, int value) {
		getPrefs(context, prefName).edit().putInt(key, value).commit();
	}
}
