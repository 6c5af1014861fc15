package com.fenvitix.api;

import android.app.Activity;

/** Holds the game's activity, which the host app hands in once at start. */
public class INTLSDK {
    private static Activity sActivity;

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Activity getActivityCur() {
        return sActivity;
    }
}
