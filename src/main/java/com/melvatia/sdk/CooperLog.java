package com.melvatia.sdk;

import android.util.Log;

/**
 * Log of the vendor channel (CooperManager, bindings, vendors), written through android.util.Log.
 */
public class CooperLog {
    private static final String TAG = "CooperLog";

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
