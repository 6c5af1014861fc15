/*
 * Runs BiLinkHelper and WifiDisplayState under Robolectric with a faked set of networks and
 * displays. It checks how the dual Wi-Fi state follows the Wi-Fi networks present, and how a vivo
 * manufacturer changes that mapping. It also checks how wireless-display status follows
 * presentation displays and Wi-Fi display broadcasts. WifiDisplayState is a single shared
 * instance, so each test calls init before asserting.
 */
package com.belmeno.mgpa.function;

import static android.net.NetworkCapabilities.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.*;
import android.net.*;
import android.os.Looper;
import com.belmeno.mgpa.gradish.WifiDisplayState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BiLinkHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
    private final WifiDisplayState state = WifiDisplayState.INSTANCE;

    /**
     * Replaces every network with one connected network per transport, ids 100 upward, each
     * carrying only that transport.
     */
    private void networks(int... transports) {
        cm.clearAllNetworks();
        for (int i = 0; i < transports.length; i++) {
            Network n = ShadowNetwork.newInstance(100 + i);
            cm.addNetwork(n, ShadowNetworkInfo.newInstance(null, 0, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
            shadowOf(nc).addTransportType(transports[i]);
            cm.setNetworkCapabilities(n, nc);
        }
    }

    private void wifiDisplay(boolean on) { // a connected Wi-Fi display brings a live video route
        // When off, there is no active display and the display array holds a single null.
        WifiDisplay tv = on ? new WifiDisplay("02:00:00:00:00:01", "tv", null, true, true, false) : null;
        WifiDisplayStatus status = new WifiDisplayStatus(WifiDisplayStatus.FEATURE_STATE_ON, 0, 2, tv, new WifiDisplay[] {tv}, null);
        app.sendBroadcast(new Intent(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED).putExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS, status));
        // Receivers run on the main looper, so the broadcast must be drained before the caller
        // asserts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dualWifiCountsWifiNetworks() {
        state.init();
        // Robolectric's initial networks give state 1. With no networks the state is 0, and two
        // Wi-Fi networks plus a cellular one give 2, so cellular is not counted.
        assertEquals(1, BiLinkHelper.getDualWifiState());
        networks();
        assertEquals(0, BiLinkHelper.getDualWifiState());
        networks(TRANSPORT_WIFI, TRANSPORT_CELLULAR, TRANSPORT_WIFI);
        assertEquals(2, BiLinkHelper.getDualWifiState());
        assertEquals(0, state.queryStaConcurrency());
    }

    @Test
    public void vivoMapsDualStateAndWatchesP2pUid() {
        // With the vivo manufacturer and the p2p uid property set, one Wi-Fi network maps to 1 and
        // wireless display reads as active from the start.
        ShadowBuild.setManufacturer("vivo");
        ShadowSystemProperties.override("net.wifi.vivop2p.uid", "1");
        networks(TRANSPORT_WIFI);
        state.init();
        assertEquals(1, BiLinkHelper.getDualWifiState());
        assertTrue(BiLinkHelper.isWirelessDisplaying());
        networks(TRANSPORT_WIFI, TRANSPORT_WIFI); // state 0 with two networks keeps the last value
        assertEquals(1, BiLinkHelper.getDualWifiState());
        networks();
        assertEquals(0, BiLinkHelper.getDualWifiState());
        networks(TRANSPORT_CELLULAR); // no TRANSPORT_EXTWIFI here
        // A single cellular network gives -1 here, where the non-vivo count would be 0.
        assertEquals(-1, BiLinkHelper.getDualWifiState());
    }

    @Test
    public void wirelessDisplayFollowsPresentationDisplayAndRoutes() {
        state.init();
        assertFalse(BiLinkHelper.isWirelessDisplaying());
        assertFalse(state.queryExternalDisplay());
        // A presentation virtual display counts as an external display and turns wireless
        // displaying on.
        VirtualDisplay vd = app.getSystemService(DisplayManager.class).createVirtualDisplay("tv", 640, 480, 160, null, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        idle();
        assertTrue(state.queryExternalDisplay());
        assertTrue(BiLinkHelper.isWirelessDisplaying());
        vd.release();
        idle();
        assertFalse(state.queryExternalDisplay());
        assertTrue(BiLinkHelper.isWirelessDisplaying()); // sticky until a route goes away
        wifiDisplay(true);
        // Only a Wi-Fi display broadcast with no active display clears the sticky flag, and a
        // connected one sets it again.
        wifiDisplay(false);
        assertFalse(BiLinkHelper.isWirelessDisplaying());
        wifiDisplay(true);
        assertTrue(BiLinkHelper.isWirelessDisplaying());
    }

    @Test
    public void configComesFromShippedAsset() {
        // The config is read from an asset in the app, so these values hold without any setup.
        assertTrue(BiLinkHelper.getConfig().optBoolean("funcOpen"));
        assertTrue(BiLinkHelper.isFuncOpen());
        assertFalse(BiLinkHelper.isTurboRxEnable());
    }
}
