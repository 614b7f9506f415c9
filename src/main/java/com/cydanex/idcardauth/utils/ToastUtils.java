/*
 * Shows a text toast; duration is passed as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.cydanex.idcardauth.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void TextToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
