/*
 * Reads and writes strings and ints in one private SharedPreferences file. The file is opened by
 * name on every call, so any Context of the app sees the same values.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage of the SDK, in the app's SharedPreferences file "ug_sdk_store".
 */
public class StoreUtils {

    private static final String PREFS_NAME = "ug_sdk_store";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or "" when nothing is stored under key.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes synchronously and blocks the caller until the file is saved, so a value
        // is on disk once this returns.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * defaultValue is returned when the key is absent. A key that holds a value of another type
     * makes SharedPreferences throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
