/*
 * Writes debug log lines through android.util.Log, using the tag idcardauth when none is given.
 */
package com.cydanex.idcardauth.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "idcardauth";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
