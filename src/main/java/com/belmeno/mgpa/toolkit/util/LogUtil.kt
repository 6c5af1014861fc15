/*
 * Writes debug and warning messages to logcat under the tag mgpa.
 */
package com.belmeno.mgpa.toolkit.util

import android.util.Log

object LogUtil {
    private const val TAG = "mgpa"

    @JvmStatic
    fun debug(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun warn(msg: String) {
        Log.w(TAG, msg)
    }
}
