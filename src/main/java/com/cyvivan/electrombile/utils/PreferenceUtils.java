/*
 * Static get and put wrappers over the default SharedPreferences for strings, ints and booleans.
 * Reads fall back to null, 0 or the caller's default when a key is absent, and writes with a null
 * or empty key are dropped. Writes use apply, which updates the in-memory values at once and saves
 * to disk in the background.
 */
package com.cyvivan.electrombile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceUtils {

    public static String getString(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            // Reading a key stored with another type throws ClassCastException from
            // SharedPreferences.
            return prefs.getString(key, null);
        }
        return null;
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            // A null value removes the key, as SharedPreferences treats putString with null.
            editor.putString(key, value);
            editor.apply();
        }
    }


    public static int getInt(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            // An absent key and a stored 0 both return 0.
            return prefs.getInt(key, 0);
        }
        return 0;
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }
        return false;
    }

    public static boolean getBooleanOrFalse(Context context, String key) {
        return PreferenceUtils.getBoolean(context, key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }


}
