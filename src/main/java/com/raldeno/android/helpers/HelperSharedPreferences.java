/*
 * Wraps Android SharedPreferences to read and write booleans, strings and ints, plus the
 * location-permission flag and a User stored as Gson JSON. Methods taking a Context use the
 * app-wide default preferences file. Methods taking an Activity use that activity's private file,
 * so a value written through one family cannot be read through the other, even under the same key.
 * Every write uses apply(), which updates the in-memory values at once and saves them to disk in
 * the background.
 */
package com.raldeno.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.raldeno.android.models.User;

public class HelperSharedPreferences {

	public static final String KEY_LOCATION_PERMISSION = "key_location_permission";

	public static final String KEY_DATE_SCRATCH = "date_scratch";

	public static final String KEY_DATE_ACTIVE_USER = "date_active_user";

	/**
	 * The User JSON stored under this key in the default file is written by storeUserToPrefs and
	 * read by getUserFromPrefs.
	 */
	private static final String KEY_USER_RALDENO = "user_raldeno";

	public static void putSharedPreferencesBoolean(Context context,
			String key, boolean value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(key, value);

		edit.apply();
	}

	/**
	 * A NullPointerException here, such as one from a null context, is printed and swallowed, so
	 * the write is silently skipped.
	 */
	public static void putSharedPreferencesString(Context context, String key, String value) {
		SharedPreferences preferences;
		try {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(key, value);
			edit.apply();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	public static void clearSharedPreferencesKey(Context context,
			String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove(key);

		edit.apply();
	}

    /**
     * Reads the default file. The two-argument Activity overload below reads a different file, so
     * passing an Activity with the same key does not return this value.
     */
    public static String getSharedPreferencesString(Context context, String key, String default_value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, default_value);
    }

    public static void putSharedPreferenceInt(Activity activity, String key, int value) {
        // The file is tied to this activity's class.
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putInt(key, value);
        edt.apply();
    }

    /**
     * Returns 0 both when the key is missing and when activity is null, so callers cannot tell a
     * stored 0 from no value.
     */
    public static int getSharedPreferenceInt(Activity activity, String key) {
        int value = 0;
        if (activity != null) {
            SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
            value = pref.getInt(key, 0);
        }
        return value;
    }

    public static void putSharedPreferenceString(Activity activity, String key, String value) {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putString(key, value);
        edt.apply();
    }

    /**
     * Follows the same pattern: an empty string for a missing key or a null activity.
     */
    public static String getSharedPreferencesString(Activity activity, String key) {
        String value = "";
        if (activity != null) {
            SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
            value = pref.getString(key, "");
        }
        return value;
    }

    public static void putSharedPreferenceBoolean(Activity activity, String key, boolean value) {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putBoolean(key, value);
        edt.apply();
    }

    /**
     * Returns false for a missing key or a null activity.
     */
    public static boolean getSharedPreferenceBoolean(Activity activity, String key) {
        boolean value = false;
        if (activity != null) {
            SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
            value = pref.getBoolean(key, false);
        }
        return value;
    }

    public static void putSharedPreferencesInt(Context context,
                                               String key, int value) {

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

	/**
	 * A null context returns default_value without touching preferences.
	 */
	public static int getSharedPreferencesInt(Context context, String key,
			int default_value) {
		if (context != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			return preferences.getInt(key, default_value);
		}
		return default_value;
	}

	public static boolean getSharedPreferencesBoolean(Context context,
			String key, boolean default_value) {
		if (context != null) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			return preferences.getBoolean(key, default_value);
		}
		return  default_value;
	}

	/**
	 * Marks the location-permission dialog as seen by setting KEY_LOCATION_PERMISSION to true in
	 * the default file. isPermissionDialogSeen reads that flag and returns false until this has
	 * run.
	 */
	public static void permissionDialogSeen(Context context) {
		putSharedPreferencesBoolean(context, KEY_LOCATION_PERMISSION, true);
	}

	public static boolean isPermissionDialogSeen(Context context) {
		return getSharedPreferencesBoolean(context, KEY_LOCATION_PERMISSION,
				false);
	}

	/**
	 * Overwrites any earlier stored user with the Gson JSON of this one.
	 */
	public static void storeUserToPrefs(Context context, User user) {
		Gson gson = new Gson();
		String json = gson.toJson(user);
		putSharedPreferencesString(context, KEY_USER_RALDENO, json);
	}

	public static User getUserFromPrefs(Context context) {
		Gson gson = new Gson();
		String json = getSharedPreferencesString(context, KEY_USER_RALDENO, "");
		// The empty-string default means nothing is stored, so a missing key yields null without
		// any Gson parse.
		if (json.equals("")) {
			return null;
		}
		return gson.fromJson(json, User.class);
	}
}
