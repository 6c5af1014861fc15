/*
 * Creates a fresh WifiNetworkSpecifier builder; the Vivo and Xiaomi vendors use it to pin bands.
 */
package com.melvatia.sdk.base.vendor;

import android.net.wifi.WifiNetworkSpecifier;

public abstract class WifiSpecifierFactory {

    public static WifiNetworkSpecifier.Builder newSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
