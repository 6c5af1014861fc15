/*
 * Adapts the NetworkBindingManager singleton to the BaseNetworkBinding contract for network type
 * 7. Enablement, activity, readiness, binding and network requests are forwarded to that manager,
 * while interface support and the local IP come from IfaceHolder and availability from VipState.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.melvatia.sdk.base.utils.IfaceHolder;

class ThirdWifiNetworkBinding extends BaseNetworkBinding {
    public ThirdWifiNetworkBinding() {
        // Each construction replaces the manager's logger with one writing to the configured log
        // path. Because getTypeName returns a constant, calling it from the constructor tags the
        // logger with "TYPE_THIRD_WIFI".
        NetworkBindingManager.getInstance().setLogger(new NetworkBindingLogger(ProxyConfig.getLogPath(), getTypeName()));
    }
    @Override
    public boolean isSupportedIndex(int index) {
        return IfaceHolder.isSupported( index);
    }

    @Override
    public int getNetworkType() {
        return 7;
    }

    @Override
    public String getTypeName() {
        return "TYPE_THIRD_WIFI";
    }

    @Override
    public boolean isAvailable(Context context) {
        // Available only when VipState.retryLimit is zero or more and switches 3 and 7 are both
        // on. A negative retry limit makes it unavailable regardless of the switches.
        return VipState.retryLimit>=0 && VipState.isSwitchOn(3) && VipState.isSwitchOn(7);
    }

    @Override
    public boolean isEnabled(Context context) {
        return NetworkBindingManager.getInstance().isEnabled(context);
    }

    @Override
    public boolean isActive(Context context) {
        return NetworkBindingManager.getInstance().isActive(context);
    }

    @Override
    public boolean isReady(Context context) {
        return NetworkBindingManager.getInstance().isReady(context);
    }

    @Override
    public boolean bindNetwork(Context context, Network network) {
        return NetworkBindingManager.getInstance().bindNetwork(context,network);
    }

    @Override
    public String getAuxLocalIp(Context context) {
        // The result of getIfaceInfo and its detail are dereferenced directly, so a null from either
        // throws NullPointerException.
        IfaceHolder.IfaceInfo info = IfaceHolder.getIfaceInfo(context);
        String localIp = info.detail.localIp;
        CooperLog.debug("ThirdWifiNetworkBinding getAuxLocalIp: "+localIp);
        return localIp;
    }

    @Override
    public boolean requestNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return NetworkBindingManager.getInstance().requestNetwork(context,callback);
    }
}
