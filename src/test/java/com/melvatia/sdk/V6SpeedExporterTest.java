/*
 * Runs V6SpeedExporter against a proxy answer from AccelerationServer whose export address points
 * at a loopback server socket. After requestProxy stores that address, prepareV6Export hands it to
 * McJniWrapper with export enabled. measureV6Delay returns a non-negative value while the socket
 * listens, and -1 once it is closed.
 */
package com.melvatia.sdk;

import static org.junit.Assert.*;

import com.melvatia.sdk.base.jni.McJniWrapper;
import com.melvatia.sdk.server.AccelerationServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class V6SpeedExporterTest {
    @Test
    public void prepareMeasureAndExportIp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication(), false, null);
        V6SpeedExporter exporter = new V6SpeedExporter();
        // Port 0 lets the system pick a free port; the socket is bound to loopback with a backlog
        // of 50.
        try (ServerSocket export = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
             AccelerationServer s = AccelerationServer.start(new JSONObject().put("exportIp", "127.000.000.001").put("exportPort", export.getLocalPort()))) {
            // The proxy answer must be stored first, because prepareV6Export passes on its export
            // address.
            assertEquals(0, ProxyConfig.requestProxy(VipState.getVipIp(), AccelerateParams.buildFromContext(AppContext.getContext())));
            assertEquals(0, exporter.prepareV6Export());
            // the raw address is kept, the native layer gets the plain one
            assertEquals("127.000.000.001", exporter.getExportIp());
            assertEquals("127.0.0.1:" + export.getLocalPort(), McJniWrapper.exportIp + ":" + McJniWrapper.exportPort);
            assertTrue(McJniWrapper.exportV6);
            assertTrue(exporter.measureV6Delay(2) >= 0);
        }
        // Outside the try block both sockets are closed, so the measurement returns -1.
        assertEquals(-1, exporter.measureV6Delay(1));
    }
}
