/*
 * Wraps a single SharedPreferences file named "prc", opened in private mode, so every key constant
 * below lives in that one store. Overloaded static helpers read and write string and boolean
 * values, and every write goes through apply. generateUUID builds on these helpers to create an
 * identifier once and return the stored one afterwards.
 */
package com.zaldanix.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PrefsUtils {
	
	public static final String PROFILE_FILE_NAME = "SERIALIZED";
	public static final String PROFILE_SAVED = "IS_SAVED_PROFILE";
	public static final String CACHED_CONFIG = "KHAHAR";
	public static final String TRACKERS = "AMMEH";
	public static final String AES_KEYCHAIN = "MAADAR";
	public static final String PUBLIC = "KEY_PUBLIC";
	public static final String PRIVATE = "KEY_PRIVATE";
	public static final String MD5 = "MD5";
	public static final String UUID = "UUID";
	
	private static Gson gson = new Gson();
	

	public static void saveToPrefs(Context context, String key, String value) {
		final SharedPreferences.Editor edt = context.getSharedPreferences("prc",
				Context.MODE_PRIVATE).edit();
		edt.putString(key, value);
		edt.apply();

	}

	public static void saveToPrefs(Context context, String key, boolean value) {
		final SharedPreferences.Editor edt = context.getSharedPreferences("prc",
				Context.MODE_PRIVATE).edit();
		edt.putBoolean(key, value);
		edt.apply();

	}

	public static String getFromPrefs(Context context, String key, String defValue) {
		final SharedPreferences prfs = context.getSharedPreferences("prc",
				Context.MODE_PRIVATE);
		try {
			// getString throws ClassCastException when the key holds a value of another type. The
			// catch turns that into the caller's default, and the boolean getter below does the
			// same.
			return prfs.getString(key, defValue);
		} catch (Exception e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static boolean getFromPrefs(Context context, String key, boolean defValue) {
		final SharedPreferences prfs = context.getSharedPreferences("prc",
				Context.MODE_PRIVATE);
		try {
			return prfs.getBoolean(key, defValue);
		} catch (Exception e) {
			e.printStackTrace();
			return defValue;
		}
	}

	/**
	 * After removal, reads return the caller's default, not an empty string.
	 */
	public static void removeFromPrefs(Context context, String key) {

		final SharedPreferences.Editor edt = context.getSharedPreferences("prc",
				Context.MODE_PRIVATE).edit();
		edt.remove(key);
		edt.apply();
	}
	
	public static String generateUUID(Context context) {
		String uuid;
		// A blank saved value counts as missing. For example, the first call stores a fresh random
		// UUID, and every later call returns that same string.
		if (getFromPrefs(context, UUID, "").equals("")) {
			uuid = java.util.UUID.randomUUID().toString();
			
			PrefsUtils.saveToPrefs(context, UUID, uuid);
		} else {
			uuid = getFromPrefs(context, UUID, "");
		}
		return uuid;
	}
	
}
