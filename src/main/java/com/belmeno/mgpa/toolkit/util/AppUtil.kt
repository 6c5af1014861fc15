package com.belmeno.mgpa.toolkit.util

import android.content.Context

object AppUtil {
    /** The application's Context, taken from the running ActivityThread. */
    @JvmStatic
    fun getAppContext(): Context {
        return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
}
