/*
 * Tests how VendorRegistry picks a BaseVendor from brand, model, device and manufacturer, and what
 * each vendor does. This covers the auxiliary Wi-Fi NetworkRequest it files and the band it asks
 * for, the settings and resources it reads for support and state, the dual mobile calls answered
 * through VTurboNetworkManagerEx's static fields, and the settings pages it starts. Helpers pick a
 * vendor for a brand, pull out the NetworkRequest a callback was registered with, read its band,
 * and add a connected network with a given interface and transport.
 */
package com.melvatia.sdk.base.vendor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.content.res.Resources;
import android.net.*;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.wifi.*;
import android.provider.Settings;
import android.telephony.vturbo.VTurboNetworkManagerEx;

import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.ConfigStore;
import com.melvatia.sdk.base.utils.DeviceInfo;
import com.melvatia.sdk.shadows.ShadowVendorNetworkCapabilities;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVendorNetworkCapabilities.class)
public class VendorRegistryTest {
    /**
     * The application, its content resolver for Settings writes and the ConnectivityManager shadow
     * are shared by the helpers and the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private final ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));

    @Before
    public void setUp() {
        AppContext.init(app, false, null);
        // Emptying the device fields means only the brand picks a vendor unless a test sets them;
        // SDK 35 is the default level each test starts from.
        DeviceInfo.model = DeviceInfo.device = DeviceInfo.manufacturer = "";
        DeviceInfo.SdkVersion.sdkInt = 35;
        VendorRegistry.getVendor(); // no vendor's device yet: the next vendor is a fresh one
    }

    /**
     * Sets Build's brand, then asks the registry for the vendor that matches it now.
     */
    private BaseVendor on(String brand) {
        ShadowBuild.setBrand(brand);
        return VendorRegistry.getVendor();
    }

    /**
     * Files an auxiliary Wi-Fi request through the vendor, which must succeed, then reads the
     * NetworkRequest stored for that callback from the shadow's static networkCallbacks map by
     * reflection.
     */
    private NetworkRequest request(BaseVendor v) {
        NetworkCallback c = new NetworkCallback();
        assertTrue(v.requestAuxWifiNetwork(app, c));
        Object reg = ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks")).get(c);
        return ReflectionHelpers.getField(reg, "request");
    }

    /**
     * A request without a network specifier counts as band 0; otherwise the band is that of its
     * WifiNetworkSpecifier.
     */
    private static int band(NetworkRequest r) {
        return r.getNetworkSpecifier() == null ? 0 : ((WifiNetworkSpecifier) r.getNetworkSpecifier()).getBand();
    }

    private Network addNetwork(int id, String iface, int transport) {
        Network n = ShadowNetwork.newInstance(id);
        cm.addNetwork(n, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true));
        LinkProperties lp = new LinkProperties();
        lp.setInterfaceName(iface);
        lp.addLinkAddress(new LinkAddress("192.168.43.2/24"));
        cm.setLinkProperties(n, lp);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(transport);
        cm.setNetworkCapabilities(n, nc);
        return n;
    }

    @Test
    public void picksTheDeviceVendor() {
        // A known brand picks its vendor directly; with an unknown brand, the model and device, or
        // the manufacturer, can still pick one.
        assertEquals(VendorRegistry.VendorType.VIVO, on("vivo").getVendorType());
        assertEquals(VendorRegistry.VendorType.XIAO_MI, on("Redmi").getVendorType());
        DeviceInfo.model = DeviceInfo.device = "begonia";
        assertEquals(VendorRegistry.VendorType.XIAO_MI, on("other").getVendorType());
        DeviceInfo.model = DeviceInfo.device = "";
        DeviceInfo.manufacturer = "ZTE";
        assertEquals(VendorRegistry.VendorType.ZTE, on("other").getVendorType());
        DeviceInfo.manufacturer = "Google";
        // With nothing matching, the vendor has a null type, every request or check returns false,
        // and opening settings gives -4.
        BaseVendor v = on("google");
        assertNull(v.getVendorType());
        assertFalse(v.requestAuxWifiNetwork(app, null) || v.hasAuxWifi(app) || v.requestThirdWifiNetwork(app, null)
                || v.requestDualMobileNetwork(app, null));
        assertEquals(-4, v.openAuxWifiSettings(app));
    }

    @Test
    public void vivoAuxWifiBandAvoidsWlan0AndWlan2() {
        BaseVendor v = on("vivo");
        ShadowWifiManager wm = shadowOf(app.getSystemService(WifiManager.class));
        WifiInfo wi = ShadowWifiInfo.newInstance();
        wm.setConnectionInfo(wi);
        // The primary Wi-Fi runs at 5180 MHz, and the later steps change only this frequency and
        // the third Wi-Fi band setting.
        shadowOf(wi).setFrequency(5180);
        NetworkRequest r = request(v);
        // The request asks for transport 11 and nothing else.
        assertArrayEquals(new int[]{11}, r.getTransportTypes());
        assertEquals(0, band(r)); // no wlan2
        addNetwork(9, "wlan2", 1);
        assertEquals(0, band(request(v))); // band config off
        // With proxy_auxWifiBandConfig at 1 in ConfigStore, a wlan2 network present and the
        // primary at 5180, the band becomes 1 << 30.
        ConfigStore.writeIntConfig(app, "proxy_auxWifiBandConfig", 1);
        assertEquals(1 << 30, band(request(v)));
        // With the third Wi-Fi band setting at 1 << 29: a primary at 5745 gives band 1, and a
        // primary at 2412 gives 1 << 30 again; a setting of 1 then gives band 2.
        Settings.Secure.putInt(cr, "persist.sys.thirdwifi.band", 1 << 29);
        shadowOf(wi).setFrequency(5745);
        assertEquals(1, band(request(v)));
        shadowOf(wi).setFrequency(2412);
        assertEquals(1 << 30, band(request(v)));
        Settings.Secure.putInt(cr, "persist.sys.thirdwifi.band", 1);
        assertEquals(2, band(request(v)));
    }

    @Test
    public void xiaomiAuxWifiRequestBeforeAndFromS() {
        BaseVendor v = on("Xiaomi");
        // Below SDK 31 the request uses the vendor's own transport, and building it throws.
        DeviceInfo.SdkVersion.sdkInt = 30;
        // this framework has no TRANSPORT_SLAVE_WIFI: the builder refuses the request's transport
        assertThrows(IllegalArgumentException.class, () -> v.requestAuxWifiNetwork(app, new NetworkCallback()));
        // The throw leaves no callback registered.
        assertTrue(cm.getNetworkCallbacks().isEmpty());
        // From SDK 31 the request is plain Wi-Fi without the internet capability, and asks for
        // band 2 while no wlan0 and wlan1 networks exist.
        DeviceInfo.SdkVersion.sdkInt = 31;
        NetworkRequest r = request(v);
        assertFalse(r.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        assertArrayEquals(new int[]{NetworkCapabilities.TRANSPORT_WIFI}, r.getTransportTypes());
        assertEquals(2, band(r));
        addNetwork(20, "wlan0", 1);
        addNetwork(21, "wlan1", 1);
        // Once wlan0 and wlan1 are both connected, the request asks for band 1.
        assertEquals(1, band(request(v)));
    }

    @Test
    public void zteAuxWifiRequestAsksForTheVendorTransport() {
        // The manufacturer alone picks this vendor; with the real transport lookup, the request
        // returns false instead of throwing.
        DeviceInfo.manufacturer = "ZTE";
        // this framework has no TRANSPORT_SECONDARY_WIFI
        assertFalse(on("other").requestAuxWifiNetwork(app, new NetworkCallback()));
        assertTrue(cm.getNetworkCallbacks().isEmpty());
        // An anonymous subclass supplies a transport the framework knows, so the request goes
        // through, and unlike the SDK 31 path above it keeps NET_CAPABILITY_INTERNET.
        NetworkRequest r = request(new ZteVendor() {
            @Override
            public int getAuxTransportType(Context context) {
                return NetworkCapabilities.TRANSPORT_WIFI; // a framework that has the transport
            }
        });
        assertArrayEquals(new int[]{NetworkCapabilities.TRANSPORT_WIFI}, r.getTransportTypes());
        assertTrue(r.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
    }

    @Test
    public void thirdWifiNeedsTripleWifiSupport() {
        // Without triple Wi-Fi support, the request returns false and registers no callback.
        assertFalse(on("vivo").requestThirdWifiNetwork(app, new NetworkCallback()));
        assertTrue(cm.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void xiaomiAndZteSupportAndSwitch() {
        Resources r = app.getResources();
        // These Resources resolve an identifier (as 1) only in the package the vendor asks about,
        // and report true only for that id; context m hands them out, so support can be checked
        // with and without the flag.
        final Resources miui = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return "android.miui".equals(pkg) ? 1 : 0;
            }

            @Override
            public boolean getBoolean(int id) {
                return id == 1;
            }
        };
        Context m = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return miui;
            }
        };
        BaseVendor x = on("Xiaomi");
        // Support needs the resource flag, and cloud_slave_wifi_support set to "off" overrides it.
        assertFalse(x.isAuxWifiSupported(app));
        assertTrue(x.isAuxWifiSupported(m));
        Settings.System.putString(cr, "cloud_slave_wifi_support", "off");
        assertFalse(x.isAuxWifiSupported(m));
        Settings.System.putString(cr, "cloud_slave_wifi_support", "on");
        // Readiness needs both slave_wifi_on and wifi_slave_on at 1; with only the first it is
        // false.
        Settings.System.putInt(cr, "slave_wifi_on", 1);
        assertFalse(x.isAuxWifiReady(m));
        Settings.System.putInt(cr, "wifi_slave_on", 1);
        assertTrue(x.isAuxWifiReady(m));
        // At SDK 30, with slave_wifi_on at 0, the auxiliary Wi-Fi reads as not enabled.
        DeviceInfo.SdkVersion.sdkInt = 30;
        Settings.System.putInt(cr, "slave_wifi_on", 0);
        assertFalse(x.isAuxWifiEnabled(m));
        // A lower-case manufacturer still picks the same vendor.
        DeviceInfo.manufacturer = "zte";
        BaseVendor z = on("other");
        // a stock framework has no secondary station methods
        assertFalse(z.isAuxWifiSupported(app) || z.isAuxWifiEnabled(app));
    }

    @Test
    public void vivoDualMobileAuthFailsForGood() {
        // A nonzero authentication answer makes support false. The vendor keeps that result, so
        // after authResult returns to 0, support and requests still fail.
        VTurboNetworkManagerEx.authResult = 5;
        VTurboNetworkManagerEx.usableCode = 0;
        BaseVendor v = on("vivo");
        assertFalse(v.isDualMobileSupported(app));
        VTurboNetworkManagerEx.authResult = 0;
        assertFalse(v.isDualMobileSupported(app) || v.requestDualMobileNetwork(app, null));
    }

    @Test
    public void vivoDualMobileUsableCodes() {
        VTurboNetworkManagerEx.authResult = 0;
        BaseVendor v = on("vivo");
        assertFalse(v.isDualMobileConnected(app) || v.checkDualMobileEnabled(app)); // not read yet
        // Each row is {usable code, supported, connected, enabled}: 0 gives all three, -5 and -9
        // supported and enabled but not connected, -4 and -6 supported only, and -3 none.
        int[][] cases = {{0, 1, 1, 1}, {-5, 1, 0, 1}, {-4, 1, 0, 0}, {-6, 1, 0, 0}, {-3, 0, 0, 0}, {-9, 1, 0, 1}};
        for (int[] c : cases) {
            VTurboNetworkManagerEx.usableCode = c[0];
            assertEquals(c[1] == 1, v.isDualMobileSupported(app));
            assertEquals(c[2] == 1, v.isDualMobileConnected(app));
            assertEquals(c[3] == 1, v.checkDualMobileEnabled(app));
        }
    }

    @Test
    public void vivoDualMobileRequestForwardsAndReleases() {
        VTurboNetworkManagerEx.authResult = VTurboNetworkManagerEx.usableCode = 0;
        final List<String> seen = new ArrayList<>();
        NetworkCallback c = new NetworkCallback() {
            @Override
            public void onAvailable(Network n) {
                seen.add("up " + n);
            }

            @Override
            public void onLost(Network n) {
                seen.add("down " + n);
            }
        };
        // Releasing before any request has been accepted fails.
        assertFalse(on("vivo").releaseDualMobileNetwork(app, c));
        // A nonzero request answer makes requestDualMobileNetwork return false.
        VTurboNetworkManagerEx.requestResult = 3;
        assertFalse(on("vivo").requestDualMobileNetwork(app, c));
        VTurboNetworkManagerEx.requestResult = 0;
        assertTrue(on("vivo").requestDualMobileNetwork(app, c));
        Network n = ShadowNetwork.newInstance(7);
        // Actions 0 and 2 reach the callback as onAvailable, 1 as onLost, and 5 as nothing, giving
        // up, up, down.
        for (int action : new int[]{0, 2, 1, 5}) {
            VTurboNetworkManagerEx.changeIface("rmnet1", n, action);
        }
        assertEquals(Arrays.asList("up 7", "up 7", "down 7"), seen);
        // After release, a later interface change reaches no callback, and a second release fails.
        assertTrue(on("vivo").releaseDualMobileNetwork(app, c));
        VTurboNetworkManagerEx.changeIface("rmnet1", n, 0);
        assertEquals(3, seen.size());
        assertFalse(on("vivo").releaseDualMobileNetwork(app, c));
    }

    @Test
    public void settingsPagesStartOrGiveMinus4() {
        // checkActivities(true) makes startActivity fail for an intent that no activity resolves,
        // and the vendor turns that failure into -4.
        shadowOf(app).checkActivities(true);
        BaseVendor v = on("vivo");
        assertEquals(-4, v.openDualMobileSettings(app));
        assertEquals(-4, v.openAuxWifiSettings(app));
        // Registering the settings component and the acceleration action lets both calls return 0;
        // the started intents are then checked, one by component and one by action.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName aux = new ComponentName("com.android.settings", "com.android.settings.Settings$VivoAuxiliaryWifiSettingsActivity");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = pm.addActivityIfNotPresent(aux);
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).setComponent(aux), ri);
        pm.addResolveInfoForIntent(new Intent("vivo.settings.data_network_acceleration_setting"), ri);
        assertEquals(0, v.openDualMobileSettings(app));
        assertEquals(0, v.openAuxWifiSettings(app));
        assertEquals(aux, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("vivo.settings.data_network_acceleration_setting", shadowOf(app).getNextStartedActivity().getAction());
    }
}
