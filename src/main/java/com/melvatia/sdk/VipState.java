/*
 * Holds process-wide state in static fields: VIP host, IP, level and list, session and server
 * details, cached endpoint values, app and device identifiers, and nine boolean switches. Most
 * fields are volatile, so a single read or write is seen across threads. Compound updates such as
 * reset are not atomic. The switches are reached only through synchronized methods because their
 * HashMap is not thread-safe.
 */
package com.melvatia.sdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class VipState {
    // shared runtime state, kept in static fields

    private static volatile  String vipHost = "0.0.0.0";
    private static volatile String vipIp = "0.0.0.0";
    private static volatile int vipLevel = 0;
    /**
     * setVipList replaces this reference, and getVipList returns the live list itself.
     */
    private static volatile List<String> vipList = new Vector<String>();
    public static volatile int lastResultCode = -1;
    public static volatile boolean ready = false;
    public static volatile String sessionId = "";
    public static volatile String token = "";
    public static volatile String lastKey = "";
    public static volatile int statusCode = -1;
    public static volatile long lastUpdateTime = 0;
    public static volatile long vipExpireTime = 0;
    public static volatile int retryLimit = 3;
    public static volatile boolean loaded = false;
    public static volatile String serverIp = "0.0.0.0";
    public static volatile String serverHost = "0.0.0.0";
    public static volatile int serverPort = 0;
    public static volatile String gatewayIp = "0.0.0.0";
    public static volatile long cacheTime = 0;
    public static volatile String cachedIp = "0.0.0.0";
    public static volatile int cachedPort = 0;
    public static volatile boolean cachedFlag = false;
    private static volatile String cachedVip = "0.0.0.0";
    private static Map<Integer, Boolean> switches = new HashMap<Integer, Boolean>();

    public static String appKey = "";
    public static boolean enabled = true;
    public static String appId = "";
    public static String channel = "";
    public static volatile String region = "";
    public static volatile int netType = -1;
    public static volatile int bindNetType = -1;
    public static volatile String deviceId = "";
    public static volatile String packageName = "";
    public static String cellId = "-1_-1";
    public static boolean debugMode = false;
    public static int tryCount = 0;
    public static String vipTag = "";
    public static volatile String openId = "";
    /**
     * Every change is logged through CooperLog.info.
     */
    public static void setCachedVip(String host) {
        cachedVip = host;
        CooperLog.info("setCachedVip: " + cachedVip);

    }

    public static String getCachedVip() {
        return cachedVip;
    }

    public static void setVipIp(String ip) {
        vipIp = ip;
    }
    public static String getVipHost() {
        return vipHost;
    }

    public static int getTryCount() {
        return tryCount;
    }

    public static String getVipIp() {
        return vipIp;
    }

    public static List<String> getVipList() {
        return vipList;
    }

    public static int getVipLevel() {
        return vipLevel;
    }

    public static void setVipHost(String value) {
        vipHost = value;
    }

    public static void setVipLevel(int value) {
        vipLevel = value;
    }
    public static void setVipList(List<String> value) {
        vipList = value;
    }

    public static void setTryCount(int value) {
        tryCount = value;
    }



    // vip cache
    public static String toCacheKey() {
        // Stays "" until cacheTime is positive. For example, serverIp "a", serverHost "b", port 80
        // and cacheTime 5 give "a#b#80#5".
        String ret = "";

        if (cacheTime > 0) {
            ret = serverIp + "#" + serverHost + "#" + serverPort + "#" + cacheTime;
        }

        return ret;
    }

    // reset status
    public static void reset() {

        try {
            // Nothing is reset while lastUpdateTime is 0, even if other fields have changed.
            // token, the server fields, cacheTime, vipList and the switches are never cleared
            // here.
            if (lastUpdateTime == 0){
                return;
            }

            lastUpdateTime = 0;
            vipHost = "0.0.0.0";
            sessionId = "";
            lastKey = "";
            statusCode = -1;
            vipExpireTime = 0;
            vipIp = "0.0.0.0";
            vipLevel = 0;

            cachedIp = "0.0.0.0";
            cachedPort = 0;
            cachedFlag = false;
        }
        catch (Exception ignored) {

        }
    }

    // switches indexed 0 ~ 8
    public static synchronized void setSwitch(int index, boolean enable) {

        // Only indices 0 to 8 are stored, and a write to any other index is silently dropped.
        if (index < 0 || index >= 9)
        {
            return;
        }

        switches.put(index, enable);
    }

    public static synchronized boolean isSwitchOn(int index) {
        if (index < 0 || index >= 9){
            return false;
        }

        Boolean value = switches.get(index);
        // A switch that was never set counts as on: isSwitchOn(3) returns true until setSwitch(3,
        // false) is called. An out-of-range index returns false instead.
        if (value == null) {
            return true;
        } else {
            return value;
        }
    }
}
