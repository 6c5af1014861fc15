package com.melvatia.sdk.base.utils;

import android.os.Build;

/**
 * Device identity read once from Build; plain fields, so a run can point them at another device.
 */
public class DeviceInfo {
    public static String model = orEmpty(Build.MODEL);
    public static String device = orEmpty(Build.DEVICE);
    public static String manufacturer = orEmpty(Build.MANUFACTURER);

    public static class SdkVersion {
        public static int sdkInt = Build.VERSION.SDK_INT;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
