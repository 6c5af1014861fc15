/*
 * Answers the base binding's channel checks for the aux Wi-Fi (5) and dual mobile data (6)
 * channels by picking, per call, the matching method of the vendor that VendorRegistry gives.
 * Every branch tests only type == 5, so any other type value takes the dual mobile data path.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.melvatia.sdk.base.utils.IfaceHolder;
import com.melvatia.sdk.base.vendor.BaseVendor;
import com.melvatia.sdk.base.vendor.VendorRegistry;

/**
 * The aux Wi-Fi (type 5) and dual mobile data (type 6) channels, both through this device's
 * vendor. Like the third Wi-Fi, a channel is available while retryLimit is zero or more and
 * switch 3 and the switch of its own type are on.
 */
class VendorNetworkBinding extends BaseNetworkBinding {
    private final int type;

    VendorNetworkBinding(int type) {
        this.type = type;
    }

    private static BaseVendor vendor() {
        return VendorRegistry.getVendor();
    }

    @Override
    public boolean isSupportedIndex(int index) {
        // Only mobile data (1) or Wi-Fi (2) as the default network keeps the channel; none (0) or
        // another transport (3) gives false.
        return IfaceHolder.isSupported(index);
    }

    @Override
    public int getNetworkType() {
        return type;
    }

    @Override
    public String getTypeName() {
        return type == 5 ? "TYPE_AUX_WIFI" : "TYPE_DUAL_MOBILE";
    }

    @Override
    public boolean isAvailable(Context context) {
        return VipState.retryLimit >= 0 && VipState.isSwitchOn(3) && VipState.isSwitchOn(type);
    }

    @Override
    public boolean isReady(Context context) {
        return type == 5 ? vendor().isAuxWifiSupported(context) : vendor().isDualMobileSupported(context);
    }

    @Override
    public boolean isEnabled(Context context) {
        return type == 5 ? vendor().isAuxWifiReady(context) : vendor().checkDualMobileEnabled(context);
    }

    @Override
    public boolean isActive(Context context) {
        return type == 5 ? vendor().hasAuxWifi(context) : vendor().isDualMobileConnected(context);
    }

    @Override
    public boolean bindNetwork(Context context, Network network) {
        // Same for both types: the network must be supported and valid, and validity is checked
        // only after support passes.
        return vendor().isNetworkSupported(context, network) && vendor().isNetworkValid(context, network);
    }

    @Override
    public String getAuxLocalIp(Context context) {
        // IPv4 address of the interface the vendor announced, else of wlan2; "" when it has none.
        return IfaceHolder.getIfaceInfo(context).detail.localIp;
    }

    @Override
    public boolean requestNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return type == 5 ? vendor().requestAuxWifiNetwork(context, callback) : vendor().requestDualMobileNetwork(context, callback);
    }

    @Override
    public int release(Context context) {
        // Only the dual mobile data request goes back through the vendor, and only while a
        // callback is held; both types then run the base release.
        if (type == 6 && callback != null) {
            vendor().releaseDualMobileNetwork(context, callback);
        }
        return super.release(context);
    }
}
