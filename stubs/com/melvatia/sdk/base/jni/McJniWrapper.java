// Stand-in for the accelerator's native library, which can't be had here. It keeps what it is
// given (proxies, export, third channel, tunnel flag, VPN ip, hooks) in public fields a run can
// read, answers from them, gives non-zero function pointers, and measures a delay as a TCP
// connect round trip, on this machine, to the proxy or export endpoint it was given.
package com.melvatia.sdk.base.jni;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class McJniWrapper {
    public static volatile String proxyIp = "0.0.0.0";
    public static volatile int proxyPort = 0;
    public static volatile String proxyIpMobile = "0.0.0.0";
    public static volatile int proxyPortMobile = 0;
    public static volatile int setId = 0;
    public static volatile int devKey = 0;
    public static volatile String exportIp = "0.0.0.0";
    public static volatile int exportPort = 0;
    public static volatile boolean exportV6 = false;
    public static volatile boolean prepared = false;
    public static volatile boolean thirdChannel = false;
    public static volatile boolean mainTunnelEnable = false;
    public static volatile String vpnIp = "";
    public static volatile long selectHook = 0;
    public static volatile long closeHook = 0;

    // the stand-in's own functions start here; each pointer is this base plus its index
    private static final long FUNCTIONS = 0x7f000000L;

    public static int prepare(String ip, int port, String ipMobile, int portMobile, int setId, int devKey, String localIp, int exportPort, boolean isV6export) {
        updateProxyIp(ip, port, ipMobile, portMobile, setId);
        McJniWrapper.devKey = devKey;
        exportIp = localIp;
        McJniWrapper.exportPort = exportPort;
        exportV6 = isV6export;
        prepared = true;
        return 0;
    }

    public static int updateProxyIp(String ip, int port, String ipMobile, int portMobile, int setId) {
        proxyIp = ip;
        proxyPort = port;
        proxyIpMobile = ipMobile;
        proxyPortMobile = portMobile;
        McJniWrapper.setId = setId;
        return 0;
    }

    public static int prepareExport(String ip, int port, boolean isV6) {
        exportIp = ip;
        exportPort = port;
        exportV6 = isV6;
        return 0;
    }

    public static void prepareThirdChannel(boolean enable) {
        thirdChannel = enable;
    }

    public static void setMainTunnelEnable(boolean enable) {
        mainTunnelEnable = enable;
    }

    public static void setVpnIp(String ip) {
        vpnIp = ip;
    }

    public static int endMcSpeed() {
        prepared = false;
        thirdChannel = false;
        mainTunnelEnable = false;
        return 0;
    }

    public static String getMcStatistics() {
        return "prepared:" + prepared + ", proxy:" + proxyIp + ':' + proxyPort + ", mobile:" + proxyIpMobile + ':' + proxyPortMobile
                + ", export:" + exportIp + ':' + exportPort + ", third:" + thirdChannel + ", mainTunnel:" + mainTunnelEnable + ", vpnIp:" + vpnIp;
    }

    public static long getMcSendToPtr() {
        return FUNCTIONS + 1;
    }

    public static long getMcRecvFromPtr() {
        return FUNCTIONS + 2;
    }

    public static long getMcSendMsgPtr() {
        return FUNCTIONS + 3;
    }

    public static long getMcRecvMsgPtr() {
        return FUNCTIONS + 4;
    }

    public static long getMcConnectPtr() {
        return FUNCTIONS + 5;
    }

    public static long getMcSendPtr() {
        return FUNCTIONS + 6;
    }

    public static long getMcRecvPtr() {
        return FUNCTIONS + 7;
    }

    public static long getMcSelectPtr() {
        return FUNCTIONS + 8;
    }

    public static long getMcClosePtr() {
        return FUNCTIONS + 9;
    }

    /** 0 when the hook took: a function was given. */
    public static int hookSelect(String dns, long ptr) {
        selectHook = ptr;
        return ptr != 0 ? 0 : -1;
    }

    public static int hookClose(String dns, long ptr) {
        closeHook = ptr;
        return ptr != 0 ? 0 : -1;
    }

    public static void unhookSelect() {
        selectHook = 0;
    }

    public static void unhookClose() {
        closeHook = 0;
    }

    public static int getForwardDelay(int cycles, int intervalMs, int measureMs, int j, int k) {
        return roundTrip(proxyIp, proxyPort, cycles, intervalMs, measureMs);
    }

    public static int getMatchForwardDelay(int cycles, int i, int timeoutMs, int m, int n, String l) {
        return roundTrip(proxyIp, proxyPort, cycles, 0, timeoutMs);
    }

    public static int getExportDelay(int times, int count, int timeoutMs) {
        return roundTrip(exportIp, exportPort, times, 0, timeoutMs);
    }

    public static int getV6ExportDelay(int times, int count, int timeoutMs) {
        return roundTrip(exportIp, exportPort, times, 0, timeoutMs);
    }

    /** Average connect time in ms over the answered tries; -1 when none answered or no endpoint. */
    private static int roundTrip(String ip, int port, int times, int intervalMs, int timeoutMs) {
        if (ip == null || ip.isEmpty() || "0.0.0.0".equals(ip) || port <= 0) {
            return -1;
        }
        long total = 0;
        int answered = 0;
        for (int n = 0; n < Math.max(times, 1); n++) {
            try {
                if (n > 0 && intervalMs > 0) {
                    Thread.sleep(intervalMs);
                }
                long begin = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, port), Math.max(timeoutMs, 1));
                }
                total += System.nanoTime() - begin;
                answered++;
            } catch (IOException | InterruptedException ex) {
                // an unanswered try counts for nothing
            }
        }
        return answered == 0 ? -1 : (int) (total / answered / 1000000L);
    }
}
