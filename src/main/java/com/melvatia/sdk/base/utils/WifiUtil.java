package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melvatia.sdk.AppContext;

public class WifiUtil {

    /**
     * RSSI of the current Wi-Fi connection in dBm; 0 when there is none or it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getSignalStrength(Context ctx) {
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            return info == null ? 0 : info.getRssi();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * IPv4 address of wlan2, the third Wi-Fi interface; "" when it has none.
     */
    public static String getWlan2Address() {
        return IfaceHolder.getIpv4Address(AppContext.getContext(), "wlan2");
    }

    /**
     * Whether the device holds more than one Wi-Fi network at once.
     */
    public static boolean hasExtWifi(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            int count = 0;
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    count++;
                }
            }
            return count > 1;
        } catch (Exception ex) {
            return false;
        }
    }
}
