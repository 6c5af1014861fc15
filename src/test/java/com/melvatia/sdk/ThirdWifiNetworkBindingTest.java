/*
 * Tests ThirdWifiNetworkBinding under Robolectric. isAvailable needs VipState switches 7 and 3 on
 * and a non-negative retryLimit. prepareChannel returns -101 while switch 3 is off, and -102 on a
 * device with no third Wi-Fi, writing the reason to the binding's log file. A second test checks
 * that getAuxLocalIp takes the address of a connected network whose interface is wlan2.
 */
package com.melvatia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import com.melvatia.sdk.base.utils.IfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ThirdWifiNetworkBindingTest {
    private Context ctx;

    @Before
    public void setUp() {
        // setUp runs before each test, so every test starts with AppContext initialised on the
        // Robolectric application.
        AppContext.init(RuntimeEnvironment.getApplication(), false, null);
        ctx = AppContext.getContext();
    }

    @Test
    public void availabilitySwitches() throws Exception {
        ThirdWifiNetworkBinding b = new ThirdWifiNetworkBinding();
        // With the default switches and retry limit, the binding reports itself available.
        assertTrue(b.isAvailable(ctx));
        // Each switch is turned back on after its check, so only one condition is false at a time.
        VipState.setSwitch(7, false);
        assertFalse(b.isAvailable(ctx));
        VipState.setSwitch(7, true);
        VipState.setSwitch(3, false);
        assertFalse(b.isAvailable(ctx));
        // While switch 3 is off, preparing the channel gives -101.
        assertEquals(-101, b.prepareChannel(ctx));
        VipState.setSwitch(3, true);
        // A negative retry limit alone makes the binding unavailable; setting it to 3 restores it
        // for the next step.
        VipState.retryLimit = -1;
        assertFalse(b.isAvailable(ctx));
        VipState.retryLimit = 3;
        // a device without a third Wi-Fi: no request goes out, and the binding's log says why
        assertEquals(-102, b.prepareChannel(ctx));
        // The log file is named after the binding type and lives under ProxyConfig's log path.
        String log = new String(Files.readAllBytes(new File(ProxyConfig.getLogPath(), "TYPE_THIRD_WIFI.log").toPath()));
        assertTrue(log.contains("isReady: false"));
    }

    @Test
    public void localIpIsTheThirdWifiAddress() throws Exception {
        // The held interface name is cleared first, so no value from an earlier test is in place.
        IfaceHolder.setIface("");
        Network wlan2 = ShadowNetwork.newInstance(72);
        LinkProperties lp = new LinkProperties();
        lp.setInterfaceName("wlan2");
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("192.168.50.7"), 24));
        ShadowConnectivityManager cm = shadowOf(ctx.getSystemService(ConnectivityManager.class));
        cm.addNetwork(wlan2, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        cm.setLinkProperties(wlan2, lp);
        assertEquals("192.168.50.7", new ThirdWifiNetworkBinding().getAuxLocalIp(ctx));
    }
}
