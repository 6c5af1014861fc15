package com.melvatia.sdk;

import android.content.Context;

/**
 * Process-wide state that the host app sets once at start.
 */
public class AppContext {
    private static volatile Context context = null;
    private static volatile boolean enabled = false;
    private static volatile VivoLocalSocketObserver observer = null;

    /**
     * Called by the host app at start: its context (the application context is kept), whether
     * notices go on to the game engine, and the game's observer of the vendor channel (may be null).
     */
    public static void init(Context ctx, boolean enableNotices, VivoLocalSocketObserver gameObserver) {
        context = ctx == null ? null : ctx.getApplicationContext();
        enabled = enableNotices;
        observer = gameObserver;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static VivoLocalSocketObserver getObserver() {
        return observer;
    }
}
