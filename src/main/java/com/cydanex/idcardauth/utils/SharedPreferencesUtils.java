/*
 * Reads and writes int values in the app's private preferences file named config.
 */
package com.cydanex.idcardauth.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String NAME = "config";

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background, while a getInt that follows already sees the new
        // value.
        prefs(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
