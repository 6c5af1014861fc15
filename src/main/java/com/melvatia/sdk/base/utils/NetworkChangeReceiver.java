/*
 * Keeps one static receiver for connectivity broadcasts registered on the app context only while
 * the listener list is non-empty. addListener registers it with the first listener, and
 * removeListener unregisters it with the last. On each broadcast, onReceive reads the network type
 * and interface info once and hands the same pair to every listener.
 */
package com.melvatia.sdk.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.melvatia.sdk.AppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners the new network type and IfaceInfo when the default network changes. It is
 * registered with the app's context while it has listeners.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public interface NetworkListener {
        void onNetworkChanged(int newNetType, IfaceHolder.IfaceInfo info);
    }

    /**
     * Copy-on-write lets onReceive iterate while listeners are added or removed on other threads,
     * without a ConcurrentModificationException.
     */
    private static final List<NetworkListener> listeners = new CopyOnWriteArrayList<NetworkListener>();
    private static NetworkChangeReceiver receiver = null;

    public static synchronized void addListener(NetworkListener listener) {
        // A duplicate is ignored, so one listener never hears a change twice.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (receiver == null) {
            receiver = new NetworkChangeReceiver();
            AppContext.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeListener(NetworkListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            AppContext.getContext().unregisterReceiver(receiver);
            // Cleared so that the next first listener registers a fresh receiver.
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int netType = IfaceHolder.getNetType(context);
        IfaceHolder.IfaceInfo info = IfaceHolder.getIfaceInfo(context);
        for (NetworkListener listener : listeners) {
            listener.onNetworkChanged(netType, info);
        }
    }
}
