package com.fenvitix;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvitix.foundation.INTLLog;

/** Called back by the share chooser with the app that the player chose. */
public class SystemShareBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        INTLLog.i("system share chosen app: " + chosen);
    }
}
