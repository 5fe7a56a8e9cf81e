/*
 * Static access to private SharedPreferences files: each call opens the file named by storeKey and
 * reads or writes one string key.
 */
package com.norratro.utils.android;

import android.content.Context;

/**
 * String values kept in the app's SharedPreferences; storeKey names the preference file.
 */
public class PreferenceUtil {

    /** Returns the stored value, or null when there is none. */
    public static String getString(Context context, String key, String storeKey) {
        return context.getSharedPreferences(storeKey, Context.MODE_PRIVATE).getString(key, null);
    }

    /** Stores value under key; a null value removes the key. */
    public static void putString(Context context, String key, String value, String storeKey) {
        // commit writes to storage before it returns, so the next getString sees the value, even
        // after a restart.
        context.getSharedPreferences(storeKey, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
