package com.melvatia.sdk;

/**
 * The export address of this device, as the last proxy answer gave it.
 */
public class LocalAddressInfo {
    public static String getExportIp() {
        return ProxyConfig.getExportIp();
    }

    public static int getExportPort() {
        return ProxyConfig.getExportPort();
    }
}
