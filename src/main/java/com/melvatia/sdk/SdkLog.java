package com.melvatia.sdk;

import android.util.Log;

/**
 * Log of the acceleration SDK (accelerator, TOS, dropbox reader), written through android.util.Log.
 */
public class SdkLog {
    private static final String TAG = "MnaSdk";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
