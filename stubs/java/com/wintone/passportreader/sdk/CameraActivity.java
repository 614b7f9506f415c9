package com.wintone.passportreader.sdk;

import android.app.Activity;

/**
 * Stand-in for the wintone passport reader's camera screen (outside code that can't be had).
 * Only CardInfoFragment.startOcrCamera names it, and nothing calls that method: just enough to
 * compile.
 */
public class CameraActivity extends Activity {
}
