/*
 * Reads and writes the SDK's values in one private SharedPreferences file; each getInstance call
 * builds a new wrapper over that same file.
 */
package com.synetec.api.gateway.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values (config cache, host store, sync times), all in one SharedPreferences file.
 */
public class SafeStringUtils {

    private static final String PREFS_NAME = "gateway_sdk";

    private final SharedPreferences mPreferences;

    private SafeStringUtils(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SafeStringUtils getInstance(Context context) {
        return new SafeStringUtils(context);
    }

    public String getString(String key) {
        // A missing key reads as "" (and in getLong as 0), so callers cannot tell it from an empty
        // saved value.
        return mPreferences.getString(key, "");
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void saveString(String key, String value) {
        // apply updates the in-memory values at once, so a following read sees them, and writes
        // the file later in the background.
        mPreferences.edit().putString(key, value).apply();
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
