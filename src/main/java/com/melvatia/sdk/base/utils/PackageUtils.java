package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvatia.sdk.AppContext;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Device and package identity. Whatever a permission or the device withholds reads as "".
 */
public class PackageUtils {
    /** The MAC address Android reports when it withholds the real one. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The device string of the kind the server asks for: 0 the Android id, 1 the IMEI, 2 the Wi-Fi
     * MAC address; any other kind, or a null context, gives "".
     */
    public static String getDevStr(Context ctx, int devIdType) {
        if (ctx == null) {
            return "";
        }
        switch (devIdType) {
            case 0:
                try {
                    String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                    return id == null ? "" : id;
                } catch (Exception ex) {
                    return "";
                }
            case 1:
                return getImei(ctx);
            case 2:
                return getMacAddress(ctx);
            default:
                return "";
        }
    }

    /**
     * CRC-32 of the UTF-8 text (0 to 2^32-1); null or empty gives 0.
     */
    public static long hashDevStr(String devStr) {
        if (TextUtils.isEmpty(devStr)) {
            return 0;
        }
        CRC32 crc = new CRC32();
        crc.update(devStr.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /**
     * The channel the app was installed through: the installing store's package name.
     */
    @SuppressWarnings("deprecation")
    public static String getChannel() {
        Context ctx = AppContext.getContext();
        if (ctx == null) {
            return "";
        }
        try {
            String installer = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getImei(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception ex) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context ctx) {
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null || HIDDEN_MAC.equals(mac) ? "" : mac;
        } catch (Exception ex) {
            return "";
        }
    }
}
