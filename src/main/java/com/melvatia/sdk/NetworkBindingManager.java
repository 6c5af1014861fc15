package com.melvatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;

import com.melvatia.sdk.base.utils.WifiUtil;
import com.melvatia.sdk.base.vendor.BaseVendor;
import com.melvatia.sdk.base.vendor.VendorRegistry;

/**
 * The third Wi-Fi's states, binding and request, through this device's vendor; one per process.
 * Each answer is written to the logger last set.
 */
class NetworkBindingManager {
    private static final NetworkBindingManager INSTANCE = new NetworkBindingManager();
    private volatile NetworkBindingLogger logger = null;

    static NetworkBindingManager getInstance() {
        return INSTANCE;
    }

    void setLogger(NetworkBindingLogger logger) {
        this.logger = logger;
    }

    private boolean log(String event, boolean result) {
        NetworkBindingLogger current = logger;
        if (current != null) {
            current.log(event + ": " + result);
        }
        return result;
    }

    private static BaseVendor vendor() {
        return VendorRegistry.getVendor();
    }

    /** The primary Wi-Fi is on. */
    boolean isEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return log("isEnabled", wifiManager != null && wifiManager.isWifiEnabled());
    }

    /** The third Wi-Fi (wlan2) has an address. */
    boolean isActive(Context context) {
        return log("isActive", IpUtil.isValidIp(WifiUtil.getWlan2Address()));
    }

    /** The device supports a third Wi-Fi. */
    boolean isReady(Context context) {
        return log("isReady", vendor().isTripleWifiSupported(context));
    }

    boolean bindNetwork(Context context, Network network) {
        return log("bindNetwork " + network, vendor().isNetworkSupported(context, network) && vendor().isNetworkValid(context, network));
    }

    boolean requestNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return log("requestNetwork", vendor().requestThirdWifiNetwork(context, callback));
    }
}
