/*
 * Runs one acceleration session that sends traffic through a main proxy and a second, mobile-side
 * proxy handled by native code in McJniWrapper. start hooks the native select and close entry
 * points when a full pointer set exists, then prepareSpeed checks the primary proxy, opens and
 * connects the main tunnel to learn the second proxy, passes both to native prepare, may open a
 * third channel, and registers a network listener. That listener forwards network changes to
 * native code while a main tunnel exists, updateProxy swaps in new proxies from ProxyConfig, and
 * stop undoes the hooks, releases the tunnels, drops the listener and ends the native session.
 * Failures come back as fixed codes in the 81000 range or as 80000, 82000 or 83000 minus a
 * lower-level code, so the number shows the stage that failed.
 */
package com.melvatia.sdk;

import android.text.TextUtils;

import com.melvatia.sdk.base.jni.McJniWrapper;
import com.melvatia.sdk.base.utils.IfaceHolder;
import com.melvatia.sdk.base.utils.NetworkChangeReceiver;
import com.melvatia.sdk.base.utils.PackageUtils;

public class McSpeedAccelerator implements Accelerator {
    @Override
    public String getName() {
        return "McAccelerator";
    }

    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * Primary proxy address, written by prepareSpeed and doUpdateProxy and read by getProxyIp and
     * the mergeId strings.
     */
    private String proxyIp = "0.0.0.0";
    /**
     * Second proxy; prepareSpeed takes it from the main tunnel, doUpdateProxy from ProxyConfig.
     */
    private String proxyIpMobile = "0.0.0.0";
    private int proxyPort = 0;
    private int proxyPortMobile = 0;
    /**
     * Holds the export IP start passes to prepareSpeed; ForwardDelayCalculator returns it as its
     * bind address.
     */
    private String localIp = "0.0.0.0";
    /**
     * start replaces this object on each run; doUpdateProxy only rewrites its mergeId.
     */
    private SpeedStatus speedStatus = new SpeedStatus(4);
    /**
     * Set by prepareSpeed from the hashed device string; start reports this field in the status
     * and the log.
     */
    private int devKey = 0;
    private int setId = 0;
    /**
     * Set only after the matching hook succeeded, so stop undoes only hooks that were actually
     * applied.
     */
    private boolean selectHookApplied = false;
    private boolean closeHookApplied = false;
    /**
     * Third-channel results; -1 and 1000 remain when no third channel was tried.
     */
    private int thirdBindNetType = -1;
    private int thirdPrepareResult = 1000;
    /**
     * Kept in one final field so stop removes the same listener object that prepareSpeed added.
     */
    private final NetworkChangeReceiver.NetworkListener networkListener = new NetworkChangeReceiver.NetworkListener() {
        @Override
        public void onNetworkChanged(int newNetType, IfaceHolder.IfaceInfo info) {
            onNetworkChange(newNetType, info);
        }
    };

    /**
     * Accepts 0 through 3 and is used for setId: 3 passes, while 4 or -1 lead to 81007.
     */
    private static boolean isValidNetType(int netType) {
        return netType >= 0 && netType <= 3;
    }

    /**
     * Nothing in this object changes until the request and all three checks pass, so a failed
     * refresh keeps the previous proxies and native state.
     */
    private int doUpdateProxy() {
        AccelerateParams params = AccelerateParams.buildFromContext(AppContext.getContext());
        // one retry before reporting the failure
        int ret = ProxyConfig.requestProxy(VipState.getVipIp(), params);
        if (ret != 0) {
            ret = ProxyConfig.requestProxy(VipState.getVipIp(), params);
        }
        if (ret != 0) {
            // Maps the request result into the 82000 band: a result of 5 gives 81995, a result of
            // -3 gives 82003.
            return 82000 - ret;
        }
        String newIpMain = ProxyConfig.getProxy1IpMain();
        int newPortMain = ProxyConfig.getProxy1PortMain();
        boolean isValidMain = isProxyValid(newIpMain, newPortMain);
        if (!isValidMain) {
            return 81001;
        }
        String newIpMobile = ProxyConfig.getProxy1IpMobile();
        int newPortMobile = ProxyConfig.getProxy1PortMobile();
        boolean isValidMobile = isProxyValid(newIpMobile, newPortMobile);
        if (!isValidMobile) {
            return 81006;
        }
        int setId = ProxyConfig.getSetId();
        if (!isValidNetType(setId)) {
            return 81007;
        }
        this.proxyIp = newIpMain;
        this.proxyPort = newPortMain;
        this.proxyIpMobile = newIpMobile;
        this.proxyPortMobile = newPortMobile;
        this.setId = setId;
        String mergeId = this.proxyIp + ':' + this.proxyPort + '_' + this.proxyIpMobile + ':' + this.proxyPortMobile + '_' + this.setId;
        if (speedStatus != null) {
            speedStatus.mergeId = mergeId;
        }
        // The native result is returned as is, so 0 means the native side accepted the new
        // proxies.
        return McJniWrapper.updateProxyIp(newIpMain, newPortMain, newIpMobile, newPortMobile, setId);
    }

    @Override
    public int updateProxy() {
        return doUpdateProxy();
    }

    @Override
    public int stop() {
        // Flags are cleared after unhooking, so a second stop call does not unhook again.
        if (selectHookApplied) {
            HookManager.unhookSelect();
            selectHookApplied = false;
        }
        if (closeHookApplied) {
            HookManager.unhookClose();
            closeHookApplied = false;
        }
        // Tunnels are set to null after release, so a later stop skips them and start never reads
        // a tunnel left from an earlier run when prepareSpeed returns before creating a new one.
        if (tunnelMain != null) {
            tunnelMain.release(AppContext.getContext());
            tunnelMain = null;
        }
        if (tunnelThird != null){
            tunnelThird.release(AppContext.getContext());
            tunnelThird = null;
        }
        NetworkChangeReceiver.removeListener(networkListener);
        // The native session ends last, after hooks, tunnels and the listener are gone.
        return McJniWrapper.endMcSpeed();
    }

    @Override
    public SpeedStatus getStatus() {
        // Fetches fresh native statistics on every call and returns the shared status object
        // itself, not a copy.
        speedStatus.statistics = McJniWrapper.getMcStatistics();
        return speedStatus;
    }

    @Override
    public String getProxyIp() {
        return proxyIp;
    }

    @Override
    public int getProxyPort() {
        return proxyPort;
    }

    @Override
    public DelayCalculator createForwarder(String testHost, int testPort, int timeout, NetworkBinding tunnel) {
        return new ForwardDelayCalculator(testHost, testPort, timeout, tunnel);
    }

    @Override
    public McPointers getPointers() {
        // Nine native entry points are read; if any is 0 the method returns null, so callers get a
        // full set or nothing, and start treats null as a failed hook for both select and close.
        McPointers pointers = new McPointers();
        pointers.sendToPtr = McJniWrapper.getMcSendToPtr();
        pointers.recvFromPtr = McJniWrapper.getMcRecvFromPtr();
        pointers.sendMsgPtr = McJniWrapper.getMcSendMsgPtr();
        pointers.recvMsgPtr = McJniWrapper.getMcRecvMsgPtr();
        pointers.connectPtr = McJniWrapper.getMcConnectPtr();
        pointers.sendPtr = McJniWrapper.getMcSendPtr();
        pointers.recvPtr = McJniWrapper.getMcRecvPtr();
        pointers.selectPtr = McJniWrapper.getMcSelectPtr();
        pointers.closePtr = McJniWrapper.getMcClosePtr();
        if (pointers.sendToPtr == 0 || pointers.recvFromPtr == 0 || pointers.sendMsgPtr == 0 || pointers.recvMsgPtr == 0 || pointers.connectPtr == 0 || pointers.sendPtr == 0 || pointers.recvPtr == 0 || pointers.selectPtr == 0 ||pointers.closePtr == 0) {
            pointers = null;
        }
        return pointers;
    }

    /**
     * An inner class, so getBindAddress reads the accelerator's localIp at call time and sees
     * values set by a later prepareSpeed.
     */
    private class ForwardDelayCalculator extends ForwardDelayBase {
        public ForwardDelayCalculator(String testHost, int testPort, int timeout, NetworkBinding tunnel) {
            super(testHost, testPort, timeout, tunnel);
        }

        @Override
        public int getForwardDelay(int cycles, int intervalMs, int measureMs, int j, int k) {
            return McJniWrapper.getForwardDelay(cycles, intervalMs, measureMs, j, k);
        }

        @Override
        public String getBindAddress() {
            return McSpeedAccelerator.this.localIp;
        }

        @Override
        public int getMatchForwardDelay(int cycles, int i, int timeoutMs, int m, int n, String l) {
            return McJniWrapper.getMatchForwardDelay(cycles, i, timeoutMs, m, n, l);
        }

        @Override
        public int getExportDelay(int i, int j, int k) {
            return McJniWrapper.getExportDelay(i, j, k);
        }
    }

    public NetworkBinding getTunnelMain() {
        return tunnelMain;
    }

    public NetworkBinding getTunnelThird() {
        return tunnelThird;
    }

    /**
     * The main tunnel is created by prepareSpeed after the primary proxy check; the third only for
     * bind type 3 with use3w set.
     */
    private NetworkBinding tunnelMain = null;
    private NetworkBinding tunnelThird = null;

    @Override
    public int start(String dns, String vpn, int mtu) {
        // A failed hook, or no native pointers to hook, is logged and start continues. Only
        // successful hooks set their flag.
        McPointers pointers = getPointers();
        boolean hookSuccess = pointers != null && HookManager.hookSelect(dns, pointers.selectPtr);
        if (!hookSuccess) {
            SdkLog.debug("START_SPEED [McAcc] hook select failed, but allow to continue");
        } else {
            selectHookApplied = true;
        }
        boolean hookClose = pointers != null && HookManager.hookClose(dns, pointers.closePtr);
        if (!hookClose) {
            SdkLog.debug("START_SPEED [McAcc] hook close failed, but allow to continue");
        } else {
            closeHookApplied = true;
        }
        String p1ip = ProxyConfig.getProxy1IpMain();
        int p1port = ProxyConfig.getProxy1PortMain();
        String exportIp = ProxyConfig.getExportIp();
        int exportPort = ProxyConfig.getExportPort();
        String devStr = PackageUtils.getDevStr(AppContext.getContext(), ProxyConfig.getDevIdType());
        int devkey = 0;
        // An empty device string falls back to the open id before hashing, so devkey comes from
        // whichever value is present.
        if (TextUtils.isEmpty(devStr)) {
            SdkLog.debug("START_SPEED [McAcc] use openid as devStr");
            devStr = VipState.openId;
        }
        devkey = (int) PackageUtils.hashDevStr(devStr);
        int setId =  ProxyConfig.getSetId();
        // start passes the export IP as prepareSpeed's localIp and false for IPv6 export.
        int status =  prepareSpeed(p1ip, p1port, exportIp, exportPort, devkey, setId, false);
        // Uses fields prepareSpeed may have changed; if it returned before reaching the mobile
        // proxy step, proxyIpMobile and its port keep their previous values.
        String mergeId = proxyIp + ':' + proxyPort + '_' + proxyIpMobile + ':' + proxyPortMobile + '_' + setId;
        speedStatus = new SpeedStatus(4, "0.0.0.0", "0.0.0.0", mergeId, localIp, status, setId + "");
        speedStatus.devKey =String.valueOf(ModelMatcher.toLong(devKey));
        // the main tunnel is not created when preparing fails early
        if (tunnelMain != null) {
            speedStatus.prepareUseTime =tunnelMain.getStartTime();
            speedStatus.secondBindNetType = tunnelMain.getNetworkType();
        }
        // These come from this run because prepareSpeed resets both fields before anything else.
        speedStatus.thirdBindNetType = thirdBindNetType;
        speedStatus.thirdPrepareResult = thirdPrepareResult;
        SdkLog.info(String.format(LogFormats.LOCALE, "[N]START_SPEED [McAcc] errCode:%d, bindNetType:[%d], second:[%d], third:[%d], Proxy1IpMain:[%s:%d], Proxy1IpMobile:[%s:%d], devkey:%d, setId:%d, prepareNetworkUseTime:%d", speedStatus.errCode, VipState.bindNetType, speedStatus.secondBindNetType, speedStatus.thirdBindNetType, proxyIp, proxyPort, proxyIpMobile, proxyPortMobile, ModelMatcher.toLong(devKey), setId, speedStatus.prepareUseTime));
        return status;
    }

    /**
     * Every early return skips the later steps: native prepare, the third channel, the tunnel
     * enable flag and the network listener.
     */
    public int prepareSpeed(String proxyIp, int port, String localIp, int exportPort, int devKey, int setId, boolean isV6export) {
        // Reset so that a run without a third channel reports -1 and 1000.
        thirdBindNetType = -1;
        thirdPrepareResult = 1000;
        this.proxyIp = proxyIp;
        this.proxyPort = port;
        this.localIp = localIp;
        this.devKey = devKey;
        this.setId = setId;
        boolean isExportPreparing = false;
        // Export is prepared whenever it has a positive port and a valid IP, before and whatever
        // the result of the proxy checks below.
        if (exportPort > 0 && IpUtil.isValidIp(localIp)) {
            isExportPreparing = true;
        }
        if (isExportPreparing) {
            McJniWrapper.prepareExport(localIp, exportPort, false);
        }

        boolean isProxyP1Valid = isProxyValid(proxyIp, port);
        if (!isProxyP1Valid) {
            // The code separates two cases: 81001 when export was prepared, 81002 when it was not.
            return isExportPreparing ? 81001 : 81002;
        }
        tunnelMain = TunnelFactory.create(VipState.bindNetType);
        int mainBindRet =  tunnelMain.prepareChannel(AppContext.getContext());
        if (mainBindRet != 0){
            // For example, prepareChannel returning 5 gives 79995.
            return 80000 - mainBindRet;
        }
        int setupRet = tunnelMain.connectWithRetry(AppContext.getContext(), false);
        if (setupRet != 0){
            // For example, a connect result of 2 gives 82998.
            return 83000 - setupRet;
        }
        String p2 = tunnelMain.getIp();
        int p2port = tunnelMain.getPort();
        boolean isProxyP2Valid = isProxyValid(p2, p2port);
        if (!isProxyP2Valid) {
            return 81006;
        }
        boolean isSetIdValid = isValidNetType(setId);
        if (!isSetIdValid) {
            return 81007;
        }

        // The mobile proxy fields change only after both address checks and the setId check pass.
        proxyIpMobile = p2;
        proxyPortMobile = p2port;
        int ret = McJniWrapper.prepare(proxyIp, port, p2, p2port, setId, devKey, localIp, exportPort, isV6export);
        if (ret != 0) {
            return ret;
        }

        // a third channel is only prepared for bind type 3; values from 10000 carry the target type
        if (VipState.bindNetType == 3 && ProxyConfig.getUse3w() != 0) {
            // Default target type is 7; use3w of 10000 or more picks its remainder, so 10005
            // targets 5 and 20007 targets 7.
            int thirdBindNetType = 7;
            if (ProxyConfig.getUse3w() >= 10000) {
                thirdBindNetType = ProxyConfig.getUse3w() % 10000;
            }
            SdkLog.debug("START_SPEED prepareThirdChannel start use3w:" + ProxyConfig.getUse3w() + ", targetThirdBindNetType:" + thirdBindNetType);
            tunnelThird = TunnelFactory.create(thirdBindNetType);
            mainBindRet = tunnelThird.prepareChannel(AppContext.getContext());

            if (mainBindRet != 0) {
                thirdPrepareResult = 80000 - mainBindRet;
            } else {
                thirdPrepareResult = 0;
            }
            // Reads the type back from the tunnel whether or not its prepare succeeded.
            this.thirdBindNetType = tunnelThird.getNetworkType();
            String status = mainBindRet == 0 || ProxyConfig.getUse3w() == 2 ? "success" :  "failed";
            // With use3w equal to 2 the native third channel is enabled even when the local
            // prepare failed; otherwise it is enabled only on success.
            if (mainBindRet != 0 && ProxyConfig.getUse3w() != 2) {
                McJniWrapper.prepareThirdChannel(false);
            } else {
                McJniWrapper.prepareThirdChannel(true);
            }
            SdkLog.debug("START_SPEED prepareThirdChannel " + status + ", bindNetType:" + VipState.bindNetType + ", thirdBindNetType:" + this.thirdBindNetType + ", use3w:" + ProxyConfig.getUse3w() + ", res:" + thirdPrepareResult);
        } else {
            McJniWrapper.prepareThirdChannel(false);
            SdkLog.debug("START_SPEED prepareThirdChannel failed, bindNetType:" + VipState.bindNetType + ", use3w:" + ProxyConfig.getUse3w());
        }
        // Pushes the current network state and VPN IP to native code once, before the listener
        // starts reporting changes.
        onNetworkChange(IfaceHolder.getNetType(AppContext.getContext()), IfaceHolder.getIfaceInfo(AppContext.getContext()));
        // Enables the main tunnel after that call, whatever value onNetworkChange just set.
        McJniWrapper.setMainTunnelEnable(true);
        NetworkChangeReceiver.addListener(networkListener);
        return 0;
    }

    /**
     * Does nothing until a main tunnel exists; once one does, it reads ifaceInfo.vpn.ip, so
     * ifaceInfo and its vpn must then be non-null.
     */
    private void onNetworkChange(int netType, IfaceHolder.IfaceInfo ifaceInfo) {

        if (tunnelMain != null) {
            boolean isMainTunnelEnable = tunnelMain.isSupportedIndex(netType);
            SdkLog.debug("onNetworkChange:" + IfaceHolder.getNetTypeName(netType) + ", mainTunnelEnable:" + isMainTunnelEnable + ", vpnIp:" + ifaceInfo.vpn.ip);
            McJniWrapper.setMainTunnelEnable(isMainTunnelEnable);
            McJniWrapper.setVpnIp(ifaceInfo.vpn.ip);
        }
    }

    /**
     * Port 0 passes; only negative ports and IPs that IpUtil rejects fail.
     */
    private boolean isProxyValid(String ip, int port) {
        return port >= 0 && IpUtil.isValidIp(ip);
    }
}
