package com.wintone.passport.sdk.utils;

import android.content.Context;

/**
 * Stand-in for the wintone passport SDK's preferences helper (outside code that can't be had).
 * Only CardInfoFragment.startOcrCamera names it, and nothing calls that method: just enough to
 * compile.
 */
public class SharedPreferencesHelper {

    public static int getInt(Context context, String key, int defValue) {
        return defValue;
    }
}
