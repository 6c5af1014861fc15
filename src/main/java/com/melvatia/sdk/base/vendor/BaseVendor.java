package com.melvatia.sdk.base.vendor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.melvatia.sdk.CooperLog;

/**
 * What a device vendor offers the extra channels: aux wifi, third wifi and dual mobile data, and
 * the system settings pages that switch them on. A vendor that overrides nothing asks for its aux
 * wifi on its own transport, and has no third wifi, no dual mobile data and no settings page to
 * open; a device of no vendor's has none of them.
 */
public abstract class BaseVendor {

    /**
     * Null for a device of no known vendor.
     */
    public VendorRegistry.VendorType getVendorType() {
        return null;
    }

    /**
     * Whether this device is one of the vendor's; VendorRegistry picks the vendor by it.
     */
    public boolean isAuxWifiDevice() {
        return false;
    }

    public boolean isAuxWifiSupported(Context context) {
        return false;
    }

    /**
     * Whether the user's aux wifi switch is on.
     */
    protected boolean isAuxWifiEnabled(Context context) {
        return false;
    }

    /**
     * The NetworkCapabilities transport an aux wifi request asks for; -128 (no transport) here.
     */
    public int getAuxTransportType(Context context) {
        return -128;
    }

    public boolean isAuxWifiReady(Context context) {
        return checkAuxWifiReady(context);
    }

    /**
     * Whether the aux wifi is up now.
     */
    public boolean hasAuxWifi(Context context) {
        return isAuxWifiReady(context);
    }

    /**
     * Asks the system for the aux wifi, a network with the vendor's transport and internet; the
     * callback hears of it. True when the request went out; a failure while building or requesting
     * is logged and gives false.
     */
    public boolean requestAuxWifiNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        if (!canRequestAuxWifi(context)) {
            return false;
        }
        try {
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(getAuxTransportType(context))
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.requestNetwork(networkRequest, callback);
            return true;
        } catch (Exception e) {
            CooperLog.error(getVendorType().mOrigName + " requestAuxWifiNetwork failed for exception:" + e);
        }
        return false;
    }

    public boolean isTripleWifiSupported(Context context) {
        return false;
    }

    /**
     * Asks the system for the third wifi (wlan2); true when the request went out.
     */
    public boolean requestThirdWifiNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return false;
    }

    /**
     * Whether a network the system gave the extra channel can carry it.
     */
    public boolean isNetworkSupported(Context context, Network network) {
        return network != null;
    }

    public boolean isNetworkValid(Context context, Network network) {
        return network != null;
    }

    public boolean isDualMobileSupported(Context context) {
        return false;
    }

    public boolean isDualMobileConnected(Context context) {
        return false;
    }

    public boolean checkDualMobileEnabled(Context context) {
        return false;
    }

    /**
     * Asks for the second SIM's mobile data; true when the request went out.
     */
    public boolean requestDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return false;
    }

    public boolean releaseDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        return false;
    }

    /**
     * Opens the system page that switches dual mobile data on: 0 when it started, -4 when there
     * is none.
     */
    public int openDualMobileSettings(Context context) {
        return -4;
    }

    /**
     * Opens the system page that switches aux wifi on: 0 when it started, -4 when there is none.
     */
    public int openAuxWifiSettings(Context context) {
        return -4;
    }

    /**
     * The NetworkCapabilities transport constant of that name, which a vendor's framework adds;
     * the fallback when this framework has no such constant.
     */
    public static int getTransportTypeByName(String name, int fallback) {
        try {
            return NetworkCapabilities.class.getField(name).getInt(null);
        } catch (Exception ex) {
            return fallback;
        }
    }

    /**
     * Ready means a device of the vendor's whose aux wifi is supported and switched on.
     */
    public boolean checkAuxWifiReady(Context context) {
        return isAuxWifiDevice() && isAuxWifiSupported(context) && isAuxWifiEnabled(context);
    }

    /**
     * A request may go out on any device of the vendor's: support and the user's switch are the
     * system's to weigh when it answers.
     */
    public boolean canRequestAuxWifi(Context context) {
        return isAuxWifiDevice();
    }
}
