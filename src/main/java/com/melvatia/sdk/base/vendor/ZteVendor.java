/*
 * Adapts the vendor contract to ZTE secondary wifi, entirely through reflective WifiManager calls.
 * Support means the device reports exactly two concurrent stations. Enabled means the secondary
 * station's NetworkInfo is connected. The transport is resolved by name. Devices match on
 * manufacturer name or a single model code.
 */
package com.melvatia.sdk.base.vendor;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.melvatia.sdk.ModelMatcher;
import com.melvatia.sdk.base.utils.DeviceInfo;

import java.lang.reflect.Method;

class ZteVendor extends BaseVendor {

    @Override
    public VendorRegistry.VendorType getVendorType() {
        return VendorRegistry.VendorType.ZTE;
    }

    @Override
    protected boolean isAuxWifiEnabled(Context context) {
        boolean connected = false;
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method m = Class.forName("android.net.wifi.WifiManager").getMethod("getSecondaryStaNetworkInfo");
            // A null NetworkInfo or a missing method throws inside the try, so the result stays
            // false.
            NetworkInfo networkInfo = (NetworkInfo) m.invoke(manager);
            connected = networkInfo.isConnected();
        } catch (Exception ex) {
        }
        return connected;
    }

    @Override
    public boolean isAuxWifiSupported(Context context) {
        boolean supported = false;
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method m = Class.forName("android.net.wifi.WifiManager").getMethod("getNumConcurrentStationSupported");
            m.setAccessible(true);
            int supportedStaCount = (int) m.invoke(manager);
            // The count must be exactly 2; a report of 3 or 1 gives false.
            supported = supportedStaCount == 2;
        } catch (Exception ex) {
        }
        return supported;
    }

    @Override
    public int getAuxTransportType(Context context) {
        // Resolved by the constant name, with -128 as the second argument.
        return getTransportTypeByName("TRANSPORT_SECONDARY_WIFI", -128);
    }

    @Override
    public boolean isAuxWifiDevice() {
        // Matching here uses DeviceInfo.manufacturer, while the other vendors shown use
        // PackageUtils.getBrand.
        String manufacturer = DeviceInfo.manufacturer;
        String vendorName = getVendorType().mOrigName;
        return ModelMatcher.matches(manufacturer, vendorName)
                || DeviceInfo.model.equalsIgnoreCase("P725A12");
    }

}
