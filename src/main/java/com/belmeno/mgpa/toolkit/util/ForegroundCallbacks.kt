/*
 * Keeps one instance per process, created and registered with the Application on the first get
 * call; later calls ignore their context. A counter of started activities fires onBecameForeground
 * when it steps up from zero and onBecameBackground when it steps back to zero.
 */
package com.belmeno.mgpa.toolkit.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/** Follows the app's started activities and tells its listeners when the app changes side. */
class ForegroundCallbacks private constructor() : Application.ActivityLifecycleCallbacks {
    interface Listener {
        fun onBecameForeground()
        fun onBecameBackground()
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    /**
     * Started activities not yet stopped; moving from activity A to B starts B (2) before stopping
     * A (1), so no background event fires.
     */
    private var started = 0

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) listeners.forEach { it.onBecameForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        // The positive check keeps an unmatched stop from pushing the count below zero.
        if (started > 0 && --started == 0) listeners.forEach { it.onBecameBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private var instance: ForegroundCallbacks? = null

        @JvmStatic
        @Synchronized
        fun get(context: Context?): ForegroundCallbacks {
            return instance ?: ForegroundCallbacks().also {
                instance = it
                val app = (context ?: AppUtil.getAppContext()).applicationContext as Application
                app.registerActivityLifecycleCallbacks(it)
            }
        }
    }
}
