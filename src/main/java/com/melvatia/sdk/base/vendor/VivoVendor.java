/*
 * Adapts the shared vendor contract to Vivo-brand devices. It reaches the platform's dual wifi,
 * triple wifi and dual-cellular features through reflection, and any reflection failure becomes
 * false or an error code. The wifi paths build a NetworkRequest on an extended transport type. On
 * Android 12 and later they also pin a band, chosen so the aux wifi avoids the bands of the
 * primary and third wifi. For dual cellular, isDualMobileSupported authenticates once and caches a
 * usable-result code, which the connected and enabled checks read back. requestDualMobileNetwork
 * registers a dynamic proxy whose handler turns interface events into NetworkCallback calls, and
 * releaseDualMobileNetwork unregisters that same proxy.
 */
package com.melvatia.sdk.base.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melvatia.sdk.CooperLog;
import com.melvatia.sdk.IpUtil;
import com.melvatia.sdk.ModelMatcher;
import com.melvatia.sdk.ProxyConfig;
import com.melvatia.sdk.base.utils.DeviceInfo;
import com.melvatia.sdk.base.utils.IfaceHolder;
import com.melvatia.sdk.base.utils.PackageUtils;
import com.melvatia.sdk.base.utils.WifiUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class VivoVendor extends BaseVendor {

    /**
     * Cached outcome of the dual-cellular authentication. AUTH_IDEL means not yet checked. Only
     * isDualMobileSupported assigns the state, and it sets only SUCCESS or FAILED, so the check
     * runs at most once per instance.
     */
    private static enum AuthState {
        AUTH_SUCCESS,
        AUTH_FAILED,
        AUTH_IDEL
    }

    /**
     * Proxy currently registered with the dual-cellular service, or null when none is registered.
     * Release must pass this exact object back.
     */
    private volatile Object proxyInstance = null;
    /**
     * Handler behind proxyInstance. It is replaced on every request and detached from its callback
     * before it is dropped.
     */
    private volatile DualMobileHandler dualMobileHandler = null;
    private volatile AuthState authState = AuthState.AUTH_IDEL;
    /**
     * Last code from getVTurboNetworkDualDataUsable. It starts at -1, which the helpers treat as
     * unusable, so the connected and enabled checks report false until isDualMobileSupported has
     * stored a real code.
     */
    private volatile int usableResultCode = -1;
    /**
     * Band values handed to setBand. The band chooser compares them with ==, so the third-wifi
     * setting must hold one of these exact values to match a rule. The fields are not final.
     */
    public static int BAND_ANY = 1;
    public static int BAND_NONE = 2;
    public static int BAND_5G_LOW = 1 << 29;
    public static int BAND_5G_HIGH = 1 << 30;

    @Override
    public VendorRegistry.VendorType getVendorType() {
        return VendorRegistry.VendorType.VIVO;
    }

    @Override
    public boolean isAuxWifiDevice() {
        // Matches when the brand fits either vendor name, or when the model is exactly PD1824,
        // ignoring case.
        return ModelMatcher.matches(PackageUtils.getBrand(), getVendorType().mOrigName)
                || ModelMatcher.matches(PackageUtils.getBrand(), getVendorType().mAlternateName)
                || DeviceInfo.model.equalsIgnoreCase("PD1824");
    }

    @Override
    protected boolean isAuxWifiEnabled(Context context) {
        boolean enabled = false;
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Invoked reflectively. A missing method, a null manager or a failed cast all land in
            // the catch and leave enabled false.
            Method m = Class.forName("android.net.wifi.WifiManager").getMethod("getDualWifiEnabledState");
            m.setAccessible(true);
            int enableState = (int) m.invoke(manager);
            // Any non-zero state counts as enabled.
            if (enableState != 0) {
                enabled = true;
            }
        } catch (Exception ex) {
        }
        return enabled;
    }

    @Override
    public boolean isAuxWifiSupported(Context context) {
        boolean supported = false;
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method m = Class.forName("android.net.wifi.WifiManager").getMethod("supportDualWifi");
            m.setAccessible(true);
            // A null or non-boolean result throws inside the try, so it also yields false.
            supported = (boolean) m.invoke(manager);
        } catch (Exception ex) {
        }
        return supported;
    }

    @Override
    public int getAuxTransportType(Context context) {
        // Resolved by the constant name, with 11 as the second argument. getExtWifiTransport makes
        // the identical call, so the aux and third wifi requests use the same transport.
        return getTransportTypeByName("TRANSPORT_EXTWIFI", 11);
    }

    public int getExtWifiTransport(Context context) {
        return getTransportTypeByName("TRANSPORT_EXTWIFI", 11);
    }

    @Override
    public boolean isAuxWifiReady(Context context) {
        // Readiness comes entirely from the inherited checkAuxWifiReady.
        return checkAuxWifiReady(context);
    }

    // Picks the band for the aux wifi so that it differs from the primary wifi and the configured third wifi.
    private int getAuxWifiBandWhenExistWlan2(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Third-wifi band from the secure setting. It defaults to 1, which equals BAND_ANY.
        int wifiBandFromSetting = Settings.Secure.getInt(context.getContentResolver(), "persist.sys.thirdwifi.band", 1);
        WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Primary wifi frequency in MHz, bucketed with exclusive bounds. Values such as exactly
        // 5000 or 5500, 0, or anything above 6000 fall through and stay BAND_ANY, as 2.4 GHz does.
        int frequency = wifiInfo.getFrequency();
        int wlanBand0 = BAND_ANY;
        if (frequency > 2000 && frequency < 5000) {
            wlanBand0 = BAND_ANY; // 2.4g
        } else if (frequency > 5000 && frequency < 5500) {
            wlanBand0 = BAND_5G_LOW;
        } else if (frequency > 5500 && frequency < 6000) {
            wlanBand0 = BAND_5G_HIGH;
        }
        int wlanBand2 = wifiBandFromSetting;
        // Stays BAND_NONE when no rule matches. For example, primary at 2412 MHz with the setting
        // at 1 gives ANY/ANY, and LOW/LOW gives the same result.
        int wlanBand1 = BAND_NONE; // 默认值
        // Example: primary at 5180 MHz gives BAND_5G_LOW; with the setting at BAND_ANY the third
        // rule applies and the aux wifi gets BAND_5G_HIGH.
        if (wlanBand0 == BAND_ANY && wlanBand2 == BAND_5G_LOW) {
            wlanBand1 = BAND_5G_HIGH;
        } else if (wlanBand0 == BAND_ANY && wlanBand2 == BAND_5G_HIGH) {
            wlanBand1 = BAND_5G_LOW;
        } else if (wlanBand0 == BAND_5G_LOW && wlanBand2 == BAND_ANY) {
            wlanBand1 = BAND_5G_HIGH;
        } else if (wlanBand0 == BAND_5G_HIGH && wlanBand2 == BAND_ANY) {
            wlanBand1 = BAND_5G_LOW;
        } else if ((wlanBand0 == BAND_5G_LOW && wlanBand2 == BAND_5G_HIGH) || (wlanBand0 == BAND_5G_HIGH && wlanBand2 == BAND_5G_LOW)) {
            // Both 5 GHz halves are taken, so the aux wifi is left unrestricted.
            wlanBand1 = BAND_ANY;
        }
        CooperLog.debug("requestAuxWifiNetwork getAuxWifiBandWhenExistWlan2 wlanBand0:" + wlanBand0 + ", wlanBand2:" + wlanBand2 + ", wlanBand1:" + wlanBand1);
        return wlanBand1;
    }

    @Override
    public boolean requestAuxWifiNetwork(Context context, final ConnectivityManager.NetworkCallback callback) {
        // Inherited gate; when it fails, the method returns false without building a request.
        boolean canRequest = canRequestAuxWifi(context);
        if (canRequest) {
            try {
                int sdkInt = DeviceInfo.SdkVersion.sdkInt;
                // Below Lollipop nothing is requested and the method returns false.
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder()
                            .addTransportType(getAuxTransportType(context))
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    if (sdkInt >= Build.VERSION_CODES.S) {
                        String wlan2Address = WifiUtil.getWlan2Address();
                        // Band pinning needs both a non-zero band config and a valid IP on wlan2.
                        // Otherwise the request carries no specifier.
                        if (ProxyConfig.getAuxWifiBandConfig() != 0 && IpUtil.isValidIp(wlan2Address)) {
                            int auxWifiBandWhenExistWlan2 = getAuxWifiBandWhenExistWlan2(context);
                            // With the current constants every value the chooser can return is
                            // positive, so this check passes whenever the branch is reached.
                            if (auxWifiBandWhenExistWlan2 > 0) {
                                VendorHooks.beforeSetBand();
                                WifiNetworkSpecifier specifier = WifiSpecifierFactory.newSpecifierBuilder().setBand(auxWifiBandWhenExistWlan2).build();
                                builder.setNetworkSpecifier(specifier);
                                CooperLog.debug("requestAuxWifiNetwork set band, for wlan2 exist:" + wlan2Address + ", wlan1Band:" + auxWifiBandWhenExistWlan2);
                            }
                        }
                    }
                    NetworkRequest networkRequest = builder.build();
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    cm.requestNetwork(networkRequest, callback);
                    return true;
                }
            } catch (Exception e) {
                CooperLog.error(getVendorType().mOrigName + " requestAuxWifiNetwork failed for exception:" + e);
            }
        }
        return false;
    }

    @Override
    public boolean requestThirdWifiNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        // Gated on supportTripleWifi. Below Android 12 the method returns false even when the
        // feature is supported.
        if (!isTripleWifiSupported(context)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Unlike the aux path, the stored band is applied directly with default 1. Exceptions
            // here are not caught and reach the caller.
            int band = Settings.Secure.getInt(context.getContentResolver(), "persist.sys.thirdwifi.band", 1);
            WifiNetworkSpecifier specifier = WifiSpecifierFactory.newSpecifierBuilder().setBand(band).build();
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(getExtWifiTransport(context))
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.requestNetwork(networkRequest, callback);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasAuxWifi(Context context) {
        if (!isAuxWifiReady(context)) {
            return false;
        }
        // Aux wifi counts as present only when it is ready and wlan2 holds a valid IP.
        String secondaryAddr = WifiUtil.getWlan2Address();
        return IpUtil.isValidIp(secondaryAddr);
    }

    @Override
    public boolean isTripleWifiSupported(Context context) {
        boolean supported = false;
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method m = Class.forName("android.net.wifi.WifiManager").getMethod("supportTripleWifi");
            m.setAccessible(true);
            supported = (boolean) m.invoke(manager);
        } catch (Exception ex) {
            CooperLog.error("checkSupportThirdWifi failed for exception:" + ex);
        }
        return supported;
    }

    @Override
    public boolean isNetworkSupported(Context context, Network network) {
        // Every network is accepted without inspection.
        return true;
    }

    @Override
    public boolean isNetworkValid(Context context, Network network) {
        // Every network is reported valid without inspection.
        return true;
    }

    /**
     * Only code 0 returns true. Codes that isDualMobileEnabledCode rejects are excluded first, and
     * of the rest only 0 matches.
     */
    private boolean isDualMobileUsable(int code) {
        if (!isDualMobileEnabledCode(code)) {
            return false;
        }
        return code == 0;
    }

    /**
     * Usable codes count as enabled except -4 and -6. For example, -5 counts as enabled but not
     * usable.
     */
    private boolean isDualMobileEnabledCode(int code) {
        if (!isUsableResultCode(code)) {
            return false;
        }
        switch (code) {
            case -4:
            case -6: // 使用双业务 但未以流量卡网络激活
                return false;
            default:
                return true;
        }
    }

    /**
     * Only -1, -2 and -3 are unusable. Any other code, including unknown positive ones, passes.
     */
    private boolean isUsableResultCode(int code) {
        if (code == -1
                || code == -2
                || code == -3) {
            return false;
        }
        return true;
    }

    /**
     * Text for log lines only; unknown codes are echoed back in the message.
     */
    private String describeResultCode(int code) {
        switch (code) {
            case 0:
                return "Success";
            case -1:
                return "Failed, Device not support";
            case -2:
                return "Failed, Not allow list";
            case -3:
                return "Failed, Not insert dual sim";
            case -4:
                return "Failed, User switch disable";
            case -5:
                return "Failed, Sim Freq Not match";
            case -6:
                return "Failed, Dual sim inserted but Not both enable";
            default:
                return "Failed, Unknown error code: " + code;
        }
    }

    /**
     * Synchronized so the one-time authentication and the update of the cached code are not
     * interleaved across threads.
     */
    @Override
    public synchronized boolean isDualMobileSupported(Context context) {
        try {
            Class<?> vturboClass = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            if (authState == AuthState.AUTH_IDEL) {
                try {
                    Method m = vturboClass.getMethod("checkVTurboNetworkAuthenticated", int.class);
                    m.setAccessible(true);
                    // A result of 0 means success. Any other value, or any throwable, marks the
                    // state failed for good, so a failed authentication is never retried.
                    int authResult = (Integer) m.invoke(null, 3);
                    if (authResult != 0) {
                        authState = AuthState.AUTH_FAILED;
                        CooperLog.debug("checkDualMobile support: Vivo dual mobile is not supported, authResult:" + authResult);
                    } else {
                        authState = AuthState.AUTH_SUCCESS;
                        CooperLog.debug("checkDualMobile support: Vivo dual mobile auth success.");
                    }
                } catch (Throwable throwable) {
                    authState = AuthState.AUTH_FAILED;
                    CooperLog.error("checkDualMobile support: Vivo dual mobile check auth failed for exception:" + throwable);
                }
            }
            if (authState != AuthState.AUTH_SUCCESS) {
                return false;
            }
            // Queried on every call after successful authentication, and stored for
            // isDualMobileConnected and checkDualMobileEnabled to read.
            Method m = vturboClass.getMethod("getVTurboNetworkDualDataUsable");
            m.setAccessible(true);
            usableResultCode = (int) m.invoke(null);
            boolean supported = isUsableResultCode(usableResultCode);
            CooperLog.debug("checkDualMobile support: Vivo dual mobile is " + (supported ? "supported" : "not support")
                    + ", usableResultCode: " + usableResultCode + ", desc: " + describeResultCode(usableResultCode));
            return supported;
        } catch (Exception ex) {
            CooperLog.error("checkDualMobile support failed for exception:" + ex);
            return false;
        }
    }

    @Override
    public boolean isDualMobileConnected(Context context) {
        // Reads the cached code without a fresh query, so the answer reflects the last
        // isDualMobileSupported call.
        boolean connected = isDualMobileUsable(usableResultCode);
        CooperLog.debug("checkDualMobile connect: Vivo dual mobile is " + (connected ? "connected" : "not connected")
                + ", usableResultCode: " + usableResultCode + ", desc: " + describeResultCode(usableResultCode));
        return connected;
    }

    @Override
    public boolean checkDualMobileEnabled(Context context) {
        // Like the connected check, this reads only the cached code.
        boolean enabled = isDualMobileEnabledCode(usableResultCode);
        CooperLog.debug("checkDualMobile enable: Vivo dual mobile is " + (enabled ? "enabled" : "disabled")
                + ", usableResultCode: " + usableResultCode + ", desc: " + describeResultCode(usableResultCode));
        return enabled;
    }

    @Override
    public boolean requestDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        // The support check also refreshes usableResultCode as a side effect.
        boolean supported = isDualMobileSupported(context);
        if (!supported) {
            return false;
        }
        try {
            // Release an earlier registration and detach the old handler before replacing them, so
            // a stale proxy is not left registered and stops forwarding events to the previous
            // callback.
            if (proxyInstance != null) {
                // If this release fails, proxyInstance is still set and is simply overwritten
                // below.
                releaseDualMobileNetwork(context, callback);
            }
            if (dualMobileHandler != null) {
                dualMobileHandler.setCallback(null);
            }
            Class<?> nddsNetworkCallbackClass = Class.forName("com.vivo.vturbo.VTurboNddsNetworkCallback");
            // The handler receives the interface name so its toString and hashCode can identify
            // the proxy.
            dualMobileHandler = new DualMobileHandler(callback, nddsNetworkCallbackClass.getName());
            // The proxy implements the vendor callback interface and is defined through this
            // class's loader.
            proxyInstance = Proxy.newProxyInstance(VivoVendor.class.getClassLoader(), new Class[]{nddsNetworkCallbackClass}, dualMobileHandler);
            Method m = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx").getMethod("requestVTurboNetworkDualCellularData", nddsNetworkCallbackClass);
            m.setAccessible(true);
            // On a non-zero result the proxy and handler stay stored, so a later release still
            // tries to unregister them.
            int result = (int) m.invoke(null, proxyInstance);
            if (result != 0) {
                CooperLog.debug("requestDualMobileNetwork failed, result:" + result);
                return false;
            } else {
                CooperLog.info("requestDualMobileNetwork success");
                return true;
            }
        } catch (Exception ex) {
            CooperLog.error("requestDualMobileNetwork failed for exception:" + ex);
            return false;
        }
    }

    @Override
    public boolean releaseDualMobileNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        // Returns false when nothing is registered.
        if (proxyInstance == null) {
            return false;
        }
        try {
            Method m = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx").getMethod("releaseVTurboNetworkDualCellularData", Class.forName("com.vivo.vturbo.VTurboNddsNetworkCallback"));
            m.setAccessible(true);
            // The service gets the same object it received at registration. The handler answers
            // equals by identity and hashCode with a stable callback hash.
            m.invoke(null, proxyInstance);
            if (dualMobileHandler != null) {
                dualMobileHandler.setCallback(null);
            }
            // Stored state is cleared only after the unregister call succeeds.
            proxyInstance = null;
            dualMobileHandler = null;
            CooperLog.info("unRequestDualMobileNetwork success");
            return true;
        } catch (Exception ex) {
            CooperLog.error("unRequestDualMobileNetwork failed for exception:" + ex);
            return false;
        } finally {
            // After a success the handler is already null and this does nothing. After a failure
            // it detaches the app callback while the proxy stays registered, so no further events
            // reach the app.
            if (dualMobileHandler != null) {
                dualMobileHandler.setCallback(null);
            }
        }
    }

    @Override
    public int openDualMobileSettings(Context context) {
        try {
            Intent intent = new Intent("vivo.settings.data_network_acceleration_setting");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return 0;
        } catch (Throwable throwable) {
            CooperLog.info("VivoVendor goToEnableDualMobileSystemSettingsPage failed for exception:" + throwable);
        }
        return -4;
    }

    @Override
    public int openAuxWifiSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Explicit component inside the system settings package, started as a main action in a
            // new task.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$VivoAuxiliaryWifiSettingsActivity");
            intent.setComponent(cn);
            context.startActivity(intent);
            return 0;
        } catch (Throwable throwable) {
            CooperLog.info("VivoVendor goToEnableAuxWifiSystemSettingsPage failed for exception:" + throwable);
        }
        return -4;
    }

    /**
     * Backs the registered proxy. A Java proxy routes equals, hashCode and toString through invoke
     * as well, so the handler answers them itself alongside the interface events.
     */
    public static class DualMobileHandler implements InvocationHandler {
        private String className;
        private ConnectivityManager.NetworkCallback callback;
        private int callbackHash = 0;
        /**
         * Defaults that stay in place until a non-null callback is set.
         */
        private String handlerName = "VivoDualMobileDpHandler@0";

        DualMobileHandler(ConnectivityManager.NetworkCallback callback, String className) {
            this.callback = callback;
            this.className = className;
            refreshHandlerName();
        }

        /**
         * Passing null detaches the handler, so later events are ignored. refreshHandlerName keeps
         * the previous hash and name because it updates only for a non-null callback.
         */
        public void setCallback(ConnectivityManager.NetworkCallback callback) {
            this.callback = callback;
            refreshHandlerName();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method == null) {
                return null;
            }
            try {
                String methodName = method.getName();
                switch (methodName) {
                    case "onNddsIfaceChanged":
                        // Expects exactly (interface name, action). Any other arity is ignored.
                        if (args != null && args.length == 2) {
                            String netIface = (String) args[0];
                            int action = (int) args[1];
                            CooperLog.debug("VivoDualMobileDpHandler onNddsIfaceChanged, netIface:" + netIface + ", action:" + action);
                            // Events are dropped when no callback is attached or below Android M.
                            if (callback != null && DeviceInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.M) {
                                // Per the logs, 0 is up, 1 is down and 2 is update. Any other
                                // action is ignored.
                                if (action == 0) {
                                    CooperLog.debug("VivoDualMobileDpHandler onNddsIfaceChanged, action UP");
                                    // The shared holder records the live interface. A down event
                                    // clears it to an empty string.
                                    IfaceHolder.setIface(netIface);
                                    callback.onAvailable(getDualMobileNetworkByIface(netIface));
                                } else if (action == 1) {
                                    CooperLog.debug("VivoDualMobileDpHandler onNddsIfaceChanged, action DOWN");
                                    IfaceHolder.setIface("");
                                    // The Network is looked up by name after the interface went
                                    // down, so the lookup can return null.
                                    callback.onLost(getDualMobileNetworkByIface(netIface));
                                } else if (action == 2) {
                                    CooperLog.debug("VivoDualMobileDpHandler onNddsIfaceChanged, action UPDATE");
                                    IfaceHolder.setIface(netIface);
                                    callback.onAvailable(getDualMobileNetworkByIface(netIface));
                                }
                            }
                        }
                        return null;
                    case "equals":
                        if (args != null && args.length == 1) {
                            // Equality is identity with the proxy itself.
                            return proxy != null && proxy == args[0];
                        }
                        return false;
                    case "hashCode":
                        return callbackHash;
                    case "toString":
                        return handlerName;
                    default:
                        CooperLog.debug("VivoDualMobileDpHandler Dynamic proxy invoke others, method name:" + methodName + " not handled.");
                }
            } catch (Throwable throwable) {
                // Any throwable, such as a bad argument cast, is logged and swallowed, and null is
                // returned.
                CooperLog.debug("VivoDualMobileDpHandler Dynamic proxy invoke failed, throwable:" + throwable.getMessage());
            }
            return null;
        }

        private void refreshHandlerName() {
            if (this.callback != null) {
                callbackHash = this.callback.hashCode();
                if (!TextUtils.isEmpty(this.className)) {
                    handlerName = this.className + "@" + Integer.toHexString(callbackHash);
                } else {
                    handlerName = this.callback.toString();
                }
            }
        }
    }

    private static Network getDualMobileNetworkByIface(String iface) {
        // An empty interface, an SDK below M or a reflection failure each give null.
        if (TextUtils.isEmpty(iface)) {
            return null;
        }
        if (DeviceInfo.SdkVersion.sdkInt < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            Class<?> vturboClass = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            Method m = vturboClass.getMethod("getVTurboNetworkByIface", String.class);
            m.setAccessible(true);
            return (Network) m.invoke(null, iface);
        } catch (Exception ex) {
            CooperLog.error("getDualMobileNetworkByIface failed for exception:" + ex);
        }
        return null;
    }
}
