/*
 * Exercises McSpeedAccelerator from proxy lookup to tunnel shutdown. serve starts an
 * AccelerationServer that answers with a JSON object, and updateProxy fetches it and stores the
 * proxy addresses, some of them in McJniWrapper fields. start or prepareSpeed then binds the
 * network chosen by VipState.bindNetType, and getStatus reports the result. vivo and dualUp are
 * shared with HybridNetworkBindingTest: vivo resets the VTurbo results and picks the vendor, and
 * dualUp keeps the second SIM's interface announced while a call waits. tearDown stops the
 * accelerator and closes the server after every test.
 */
package com.melvatia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.vturbo.VTurboNetworkManagerEx;

import com.melvatia.sdk.base.jni.McJniWrapper;
import com.melvatia.sdk.base.vendor.VendorRegistry;
import com.melvatia.sdk.server.AccelerationServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class McSpeedAcceleratorTest {
    private final McSpeedAccelerator acc = new McSpeedAccelerator();
    private AccelerationServer server;

    // a fresh vivo vendor, whose dual mobile data the VTurbo stand-in offers
    static Context vivo() {
        // The three results all go to 0, so each test starts from a device that grants auth, use
        // and request.
        VTurboNetworkManagerEx.authResult = VTurboNetworkManagerEx.usableCode = VTurboNetworkManagerEx.requestResult = 0;
        ShadowBuild.setBrand("");
        VendorRegistry.getVendor();
        ShadowBuild.setBrand("vivo");
        AppContext.init(RuntimeEnvironment.getApplication(), false, null);
        return AppContext.getContext();
    }

    // runs the call while the device keeps announcing the second SIM's data interface up
    static <T> T dualUp(Callable<T> call) throws Exception {
        Thread up = new Thread(() -> {
            try {
                while (true) {
                    // The interface is announced every 20 ms until interrupted, so a binding
                    // waiting for it sees it however late it starts waiting.
                    VTurboNetworkManagerEx.changeIface("rmnet1", ShadowNetwork.newInstance(61), 0);
                    Thread.sleep(20);
                }
            } catch (InterruptedException ex) {
                // done
            }
        });
        up.start();
        try {
            return call.call();
        } finally {
            // Interrupting and joining in finally stops the thread even when the call throws; the
            // join makes sure no announcement runs after dualUp returns.
            up.interrupt();
            up.join();
        }
    }

    // server answers main 127.0.0.1:7000, mobile 127.0.0.2:7001, setId 1, and the pairs given
    private void serve(Object... kv) throws Exception {
        // The previous server is closed first, so a second serve in the same test replaces it.
        if (server != null) server.close();
        JSONObject a = new JSONObject().put("proxy1IpMain", "127.0.0.1").put("proxy1PortMain", 7000)
                .put("proxy1IpMobile", "127.0.0.2").put("proxy1PortMobile", 7001).put("setId", 1);
        // The given pairs are added after the defaults and overwrite them, e.g. serve("setId", 4)
        // replaces setId 1.
        for (int i = 0; i < kv.length; i += 2) a.put((String) kv[i], kv[i + 1]);
        server = AccelerationServer.start(a);
    }

    @Before
    public void setUp() {
        vivo();
    }

    @After
    public void tearDown() {
        acc.stop();
        if (server != null) server.close();
    }

    @Test
    public void startStatusStopOnThirdWifi() throws Exception {
        serve("exportIp", "127.0.0.3", "exportPort", 7002);
        assertEquals(0, acc.updateProxy());
        VipState.bindNetType = 7;
        // no third Wi-Fi on this device: the bind fails with "not ready"
        assertEquals(80102, acc.start("127.0.0.5", "127.0.0.6", 1400));
        SpeedStatus s = acc.getStatus();
        assertEquals(80102, s.errCode);
        assertEquals(7, s.secondBindNetType);
        assertEquals(-1, s.thirdBindNetType);
        // mergeId joins main ip:port, mobile ip:port and setId from the served answer.
        assertEquals("127.0.0.1:7000_127.0.0.2:7001_1", s.mergeId);
        assertEquals("127.0.0.3", McJniWrapper.exportIp);
        // After a start, selectHook holds getMcSelectPtr's value; after stop, both hooks add up to
        // 0.
        assertEquals(McJniWrapper.getMcSelectPtr(), McJniWrapper.selectHook);
        assertEquals(0, acc.stop());
        assertEquals(0, McJniWrapper.selectHook + McJniWrapper.closeHook);
        assertNull(acc.getTunnelMain());
    }

    @Test
    public void readmeExampleStopsAtTheBindOnAPlainDevice() throws Exception {
        ShadowBuild.setBrand("google"); // no vendor's device: no aux Wi-Fi, no dual mobile data
        serve(); // the stand-in server takes the place of the example's VipState lines
        CooperManager.init();
        assertEquals(0, acc.updateProxy());
        VipState.bindNetType = 3;
        // the binding is not ready (-102)
        assertEquals(80102, acc.start("127.0.0.53", "127.0.0.6", 1400));
    }

    @Test
    public void startStatusStopOnHybridWithThirdChannel() throws Exception {
        VipState.bindNetType = 3;
        // use3w, third bind type, third prepare result, third channel on
        int[][] cases = {{0, -1, 1000, 0}, {2, 7, 80102, 1}, {10005, 5, 80102, 0}};
        for (int[] c : cases) {
            // Each row serves a new server and runs updateProxy and start again, and the stop at
            // the end of the loop lets the next row start from scratch.
            serve("use3w", c[0]);
            assertEquals(0, acc.updateProxy());
            assertEquals(0, (int) dualUp(() -> acc.start("127.0.0.5", "127.0.0.6", 1400)));
            SpeedStatus s = acc.getStatus();
            // aux Wi-Fi failed, the hybrid runs on dual mobile data, whose tunnel takes the mobile proxy
            assertEquals(6, s.secondBindNetType);
            assertEquals("127.0.0.2", McJniWrapper.proxyIpMobile);
            assertEquals(c[1], s.thirdBindNetType);
            assertEquals(c[2], s.thirdPrepareResult);
            assertEquals(c[3] == 1, McJniWrapper.thirdChannel);
            assertTrue(McJniWrapper.prepared && s.statistics.contains("prepared:true"));
            assertEquals(0, acc.stop());
            assertFalse(McJniWrapper.prepared);
        }
    }

    @Test
    public void networkChangeReachesTunnel() throws Exception {
        serve();
        acc.updateProxy();
        VipState.bindNetType = 6;
        // Dual mobile data comes up through dualUp, so the main tunnel is enabled.
        assertEquals(0, (int) dualUp(() -> acc.prepareSpeed("127.0.0.1", 7000, "0.0.0.0", 0, 1, 1, false)));
        assertTrue(McJniWrapper.mainTunnelEnable);
        Context ctx = AppContext.getContext();
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast receiver runs on the main looper, so the looper has to be idled before the
        // tunnel state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(McJniWrapper.mainTunnelEnable);
    }

    @Test
    public void prepareSpeedFailureCodes() throws Exception {
        VipState.bindNetType = 7;
        assertEquals(81002, acc.prepareSpeed("0.0.0.0", 7000, "0.0.0.0", 7002, 1, 1, false));
        assertEquals(81001, acc.prepareSpeed("0.0.0.0", 7000, "127.0.0.9", 7002, 1, 1, false));
        assertEquals("127.0.0.9", McJniWrapper.exportIp);
        // With valid addresses and bind type 7 the result is the same 80102 that start returns.
        assertEquals(80102, acc.prepareSpeed("127.0.0.1", 7000, "0.0.0.0", 0, 1, 1, false));
        VipState.bindNetType = 6;
        serve("proxy1IpMobile", "0.0.0.0");
        acc.updateProxy();
        assertEquals(81006, (int) dualUp(() -> acc.prepareSpeed("127.0.0.1", 7000, "0.0.0.0", 0, 1, 1, false)));
        serve();
        acc.updateProxy();
        assertEquals(81007, (int) dualUp(() -> acc.prepareSpeed("127.0.0.1", 7000, "0.0.0.0", 0, 1, 4, false)));
    }

    @Test
    public void updateProxyCodes() throws Exception {
        serve();
        assertEquals(0, acc.updateProxy());
        assertEquals("127.0.0.1:7000", acc.getProxyIp() + ":" + acc.getProxyPort());
        assertEquals("127.0.0.2:7001:1", McJniWrapper.proxyIpMobile + ":" + McJniWrapper.proxyPortMobile + ":" + McJniWrapper.setId);
        serve("proxy1IpMain", "0.0.0.0");
        assertEquals(81001, acc.updateProxy());
        // A failed update keeps the proxy IP from the previous successful one.
        assertEquals("127.0.0.1", acc.getProxyIp());
        serve("proxy1PortMobile", -1);
        assertEquals(81006, acc.updateProxy());
        serve("setId", 4);
        assertEquals(81007, acc.updateProxy());
        serve("code", 5);
        assertEquals(81997, acc.updateProxy());
        // The answer with code 5 was requested twice from this server by a single updateProxy
        // call.
        assertEquals(2, server.getRequests().size());
        server.close();
        // With no server listening, updateProxy returns 81998.
        assertEquals(81998, acc.updateProxy());
    }

    @Implements(McJniWrapper.class)
    public static class NoSelectFunction {
        @Implementation
        protected static long getMcSelectPtr() {
            return 0;
        }
    }

    @Test
    @Config(instrumentedPackages = "com.melvatia.sdk.base.jni", shadows = NoSelectFunction.class)
    public void startGoesOnWithoutNativePointers() throws Exception {
        serve();
        assertEquals(0, acc.updateProxy());
        VipState.bindNetType = 7;
        // With a zero select pointer getPointers gives null, yet start still reaches the bind
        // result 80102 and installs no hooks.
        assertNull(acc.getPointers());
        assertEquals(80102, acc.start("127.0.0.5", "127.0.0.6", 1400));
        assertEquals(0, McJniWrapper.selectHook + McJniWrapper.closeHook);
    }

    @Test
    public void getPointersGivesNineFunctions() throws Exception {
        McPointers p = acc.getPointers();
        Set<Long> seen = new HashSet<>();
        // Every public field must be non-zero, and seen.add returns false on a repeat, so two
        // equal pointers also fail.
        for (Field f : McPointers.class.getFields()) assertTrue(f.getLong(p) != 0 && seen.add(f.getLong(p)));
        assertEquals(9, seen.size());
    }

    @Test
    public void forwarderMeasuresRoundTrips() throws Exception {
        DelayCalculator d;
        // Port 0 lets the system pick a free loopback port, which then becomes the served main
        // proxy port.
        try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            int port = proxy.getLocalPort();
            serve("proxy1PortMain", port);
            acc.updateProxy();
            VipState.bindNetType = 7;
            acc.prepareSpeed("127.0.0.1", port, "127.0.0.1", port, 1, 1, false);
            d = acc.createForwarder("127.0.0.1", 80, 500, acc.getTunnelMain());
            assertEquals("127.0.0.1", d.getBindAddress());
            assertTrue(d.getForwardDelay(2, 10, 500, 0, 0) >= 0);
            assertTrue(d.getMatchForwardDelay(1, 0, 500, 0, 0, "") >= 0);
            assertTrue(d.getExportDelay(1, 1, 500) >= 0);
        }
        // Once the proxy socket is closed, each call returns -1, giving a sum of -2.
        assertEquals(-2, d.getForwardDelay(1, 0, 500, 0, 0) + d.getExportDelay(1, 1, 500));
        acc.prepareSpeed("127.0.0.1", 7000, "127.0.0.4", 0, 1, 1, false);
        assertEquals("127.0.0.4", d.getBindAddress());
    }
}
