/*
 * Drives ProxyConfig.requestProxy against a local AccelerationServer and checks both its return
 * codes and what it stores from the server's JSON answer. The first call returns 0, and the
 * getters then hold each answered value, with cooperSocketName showing up as socketName in
 * getConfig(). Later calls check the failure codes 2, 3 and 1, and that none of those failures
 * replaces the stored setId.
 */
package com.melvatia.sdk;

import static org.junit.Assert.*;

import android.app.Application;

import com.melvatia.sdk.server.AccelerationServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyConfigTest {
    @Test
    public void requestProxyKeepsServerAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false, null);
        // The request carries this value as its appId field, which is checked on the first request
        // the server recorded.
        VipState.lastResultCode = 3;
        JSONObject answer = new JSONObject().put("proxy1IpMain", "10.0.0.1").put("proxy1PortMain", 8001)
                .put("proxy1IpMobile", "10.0.0.2").put("proxy1PortMobile", 8002).put("setId", 2)
                .put("exportIp", "10.0.0.3").put("exportPort", 9000).put("use3w", 10005).put("devIdType", 2)
                .put("auxWifiBandConfig", 1).put("temperatureSwitch", 1).put("vivoW2mSwitch", 1)
                .put("cooperSocketName", "peer");
        AccelerateParams params;
        // The server only lives inside the try block, and the getters are read after it closes, so
        // their values come from what requestProxy stored.
        try (AccelerationServer server = AccelerationServer.start(answer)) {
            params = AccelerateParams.buildFromContext(app);
            assertEquals(0, ProxyConfig.requestProxy(VipState.getVipIp(), params));
            assertEquals(3, server.getRequests().get(0).getInt("appId"));
        }
        assertEquals("10.0.0.1", ProxyConfig.getProxy1IpMain());
        assertEquals(8001, ProxyConfig.getProxy1PortMain());
        assertEquals("10.0.0.2", ProxyConfig.getProxy1IpMobile());
        assertEquals(8002, ProxyConfig.getProxy1PortMobile());
        assertEquals(2, ProxyConfig.getSetId());
        assertEquals("10.0.0.3", ProxyConfig.getExportIp());
        assertEquals(9000, ProxyConfig.getExportPort());
        assertEquals(10005, ProxyConfig.getUse3w());
        assertEquals(2, ProxyConfig.getDevIdType());
        assertEquals(1, ProxyConfig.getAuxWifiBandConfig());
        assertTrue(ProxyConfig.isTemperatureSwitchOn() && ProxyConfig.isVivoW2mSwitch());
        assertEquals("peer", ProxyConfig.getConfig().getString("socketName"));

        // With no server listening any more, the same call returns 2.
        assertEquals(2, ProxyConfig.requestProxy(VipState.getVipIp(), params));
        // An answer with a nonzero code gives 3, and its setId of 1 is not taken over.
        try (AccelerationServer server = AccelerationServer.start(new JSONObject().put("code", 5).put("setId", 1))) {
            assertEquals(3, ProxyConfig.requestProxy(VipState.getVipIp(), params));
        }
        assertEquals(1, ProxyConfig.requestProxy("0.0.0.0", params));
        // None of the three failing calls replaced the setId of 2 stored by the successful one.
        assertEquals(2, ProxyConfig.getSetId());
    }
}
