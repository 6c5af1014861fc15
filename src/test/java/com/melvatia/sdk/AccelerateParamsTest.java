/*
 * Checks that AccelerateParams.buildFromContext fills each field from its own source: VipState
 * statics, the secure ANDROID_ID, the installer package name, and the telephony and Wi-Fi shadows.
 * Each source gets a distinct value, so a getter wired to the wrong source shows up as a mismatch.
 */
package com.melvatia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AccelerateParamsTest {
    @Test
    public void buildFromContextReadsEachSource() {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is set up before the build, so buildFromContext runs against a prepared
        // context.
        AppContext.init(app, false, null);
        VipState.lastResultCode = 42;
        VipState.setVipIp("10.1.1.1");
        VipState.openId = "oid";
        VipState.channel = "carrier";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "store");
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setImei("imei1");
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-61);
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        AccelerateParams p = AccelerateParams.buildFromContext(app);
        // Going by these checks, the app id comes from VipState.lastResultCode, the user id from
        // the VIP address and the channel from the installer package.
        assertEquals(42, p.getAppId());
        assertEquals("10.1.1.1", p.getUserId());
        assertEquals("oid", p.getOpenId());
        assertEquals("aid", p.getDeviceId());
        assertEquals("store", p.getChannel());
        // No SSID is set on the WifiInfo, which yields "0" for the SSID and an empty network name.
        assertEquals("0", p.getSsid());
        assertEquals("", p.getNetworkName());
        assertEquals("imei1", p.getImei());
        assertEquals("aa:bb:cc:dd:ee:ff", p.getMacAddress());
        assertEquals(-61, p.getSignalStrength());
        assertEquals("carrier", p.getCarrier());
        // With Wi-Fi connection info present the net type is 1, and the IP address is null because
        // none was given.
        assertEquals(1, p.getNetType());
        assertEquals(TelephonyManager.PHONE_TYPE_CDMA, p.getPhoneType());
        assertNull(p.getIpAddress());
    }
}
