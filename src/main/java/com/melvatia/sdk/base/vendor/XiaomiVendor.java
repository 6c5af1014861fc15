/*
 * Adapts the vendor contract to Xiaomi-brand secondary wifi. Support requires the cloud setting
 * not to be off and a MIUI framework boolean resource to be true. Enabled state comes from a
 * system setting whose key changes at Android 12. Before Android 12 the aux request uses a
 * dedicated transport resolved by name, with the internet capability. From Android 12 on it uses
 * plain wifi transport, drops the internet capability, and sets a band through reflection that
 * depends on whether an external wifi exists.
 */
package com.melvatia.sdk.base.vendor;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;

import com.melvatia.sdk.CooperLog;
import com.melvatia.sdk.ModelMatcher;
import com.melvatia.sdk.base.utils.DeviceInfo;
import com.melvatia.sdk.base.utils.PackageUtils;
import com.melvatia.sdk.base.utils.WifiUtil;

import java.lang.reflect.Method;

class XiaomiVendor extends BaseVendor {

    @Override
    public VendorRegistry.VendorType getVendorType() {
        return VendorRegistry.VendorType.XIAO_MI;
    }

    @Override
    public boolean isAuxWifiSupported(Context context) {
        boolean supported = false;
        // Only the exact value "off" vetoes support. A missing setting reads as null and falls
        // through to the resource check.
        if ("off".equals(Settings.System.getString(context.getContentResolver(), "cloud_slave_wifi_support"))) {
            return false;
        }
        try {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when the resource is absent, and getBoolean(0) then throws,
            // so the result stays false.
            int resId = resources.getIdentifier("config_slave_wifi_support", "bool", "android.miui");
            supported = resources.getBoolean(resId);
        } catch (Exception ex) {
        }
        return supported;
    }

    @Override
    public int getAuxTransportType(Context context) {
        int sdkInt = DeviceInfo.SdkVersion.sdkInt;
        // From Android 12 the request is told apart from primary wifi by its specifier rather than
        // by its transport.
        if (sdkInt >= Build.VERSION_CODES.S) {
            return NetworkCapabilities.TRANSPORT_WIFI;
        }
        return getTransportTypeByName("TRANSPORT_SLAVE_WIFI", -128);
    }

    @Override
    protected boolean isAuxWifiEnabled(Context context) {
        int sdkInt = DeviceInfo.SdkVersion.sdkInt;
        boolean enabled = false;
        String settingKey = "slave_wifi_on";
        // The key depends on the SDK level, and only the value 1 counts as on.
        if (sdkInt >= Build.VERSION_CODES.S) {
            settingKey = "wifi_slave_on";
        }
        try {
            if (Settings.System.getInt(context.getContentResolver(), settingKey, 0) == 1) {
                enabled = true;
            }
        } catch (Exception ex) {
        }
        return enabled;
    }

    @Override
    public boolean requestAuxWifiNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        boolean canRequest = canRequestAuxWifi(context);
        if (!canRequest) {
            return false;
        }
        int sdkInt = DeviceInfo.SdkVersion.sdkInt;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder().addTransportType(getAuxTransportType(context));
            if (sdkInt >= Build.VERSION_CODES.S) {
                boolean hasExtWifi = WifiUtil.hasExtWifi(context);
                WifiNetworkSpecifier.Builder specifierBuilder = WifiSpecifierFactory.newSpecifierBuilder();
                // setBand receives 2 when no external wifi is reported and 1 when one is.
                setBandForSlave(! hasExtWifi, specifierBuilder);
                // The internet capability is removed on Android 12 and later; older SDKs require
                // it instead.
                builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .setNetworkSpecifier(specifierBuilder.build());
            } else {
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            NetworkRequest networkRequest = builder.build();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.requestNetwork(networkRequest, callback);
            return true;
        }
        return false;
    }

    private void setBandForSlave(boolean high, WifiNetworkSpecifier.Builder builder) {
        try {
            Class<?> wnsBuilderClass = Class.forName("android.net.wifi.WifiNetworkSpecifier$Builder");
            Method setBand = wnsBuilderClass.getMethod("setBand", int.class);
            // Failure is only logged, so the request still goes out without a band.
            setBand.invoke(builder, high ? 2 : 1);
        } catch (Exception ex) {
            CooperLog.debug("XiaomiVendor setBand failed for exception:" + ex);
        }
    }

    @Override
    public boolean isAuxWifiDevice() {
        String manufacturer = PackageUtils.getBrand();
        String vendorName = getVendorType().mOrigName;
        String vendorAlternateName = getVendorType().mAlternateName;
        // Matches on either brand name, or when both model and device are begonia, ignoring case.
        return ModelMatcher.matches(manufacturer, vendorName)
                || ModelMatcher.matches(manufacturer, vendorAlternateName)
                || (DeviceInfo.model.equalsIgnoreCase("begonia") && DeviceInfo.device.equalsIgnoreCase("begonia"));
    }

}
