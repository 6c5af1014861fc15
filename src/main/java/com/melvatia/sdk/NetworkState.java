package com.melvatia.sdk;

import android.content.Context;

import com.melvatia.sdk.base.utils.IfaceHolder;

/**
 * The active network as the vendor channel reports it, and the switch the vendor last asked for.
 */
public class NetworkState {
    /** The switch last asked for: its delay and whether a switch is needed. */
    public static volatile int switchDelay = 0;
    public static volatile boolean needSwitch = false;

    /**
     * IfaceHolder's type with "another transport" folded into none: 1 for mobile data, 2 for
     * Wi-Fi, else 0 (also without a context).
     */
    public static int getNetworkType() {
        Context ctx = AppContext.getContext();
        int type = ctx == null ? 0 : IfaceHolder.getNetType(ctx);
        return type == 1 || type == 2 ? type : 0;
    }

    public static void setNetworkSwitch(int delay, boolean needSwitch) {
        switchDelay = delay;
        NetworkState.needSwitch = needSwitch;
        CooperLog.info("NetworkState setNetworkSwitch delay:" + delay + ", needSwitch:" + needSwitch);
    }
}
