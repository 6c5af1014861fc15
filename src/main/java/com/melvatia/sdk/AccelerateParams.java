/*
 * Immutable snapshot of device, network and session values, filled through a nested builder whose
 * setters each store one field and return the builder for chaining. buildFromContext is the usual
 * entry point: it reads the network type once, pulls ids from VipState and PackageUtils and
 * lookups from WifiUtil and IfaceHolder, then calls build, which hands the builder to the private
 * constructor to copy every field. Fields never set on the builder keep Java defaults, 0 or null;
 * buildFromContext never sets ipAddress, so its snapshots return null from getIpAddress.
 */
package com.melvatia.sdk;

import android.content.Context;

import com.melvatia.sdk.base.utils.IfaceHolder;
import com.melvatia.sdk.base.utils.PackageUtils;
import com.melvatia.sdk.base.utils.WifiUtil;

public class AccelerateParams {
    /**
     * buildFromContext fills this from VipState.lastResultCode.
     */
    private final int appId;
    /**
     * buildFromContext fills this from VipState.getVipIp(), the same value doUpdateProxy passes to
     * ProxyConfig.requestProxy.
     */
    private final String userId;
    private final String openId;
    private final String deviceId;
    /**
     * Comes from PackageUtils.getChannel(); the carrier field below is the one filled from
     * VipState.channel.
     */
    private final String channel;
    /**
     * buildFromContext always sets the constant "0" here rather than reading a network name.
     */
    private final String ssid;
    /**
     * Set to the empty string by buildFromContext.
     */
    private final String networkName;
    private final String carrier;
    private final String macAddress;
    private final String imei;
    /**
     * Also the input to the phone-type lookup, so these two fields agree on one network reading.
     */
    private final int netType;
    private final int signalStrength;
    private final int phoneType;
    /**
     * Has a builder setter but no assignment in buildFromContext.
     */
    private final String ipAddress;

    public int getAppId() {return appId;}

    public String getUserId() {return userId;}

    public String getOpenId() {return openId;}

    public String getDeviceId() {return deviceId;}

    public String getChannel() {return channel;}

    public String getCarrier() {return carrier;}

    public String getSsid() {return ssid;}

    public int getNetType() {return netType;}

    public int getSignalStrength() {return signalStrength;}

    public int getPhoneType() {return phoneType;}

    public String getIpAddress() {return ipAddress;}

    public String getImei() { return imei; }

    public String getMacAddress() { return macAddress; }

    public String getNetworkName() { return networkName; }

    /**
     * Uses two contexts: ctx for IMEI, MAC, signal strength and network lookups, and
     * AppContext.getContext() for the device string, so the ctx passed in does not affect
     * deviceId.
     */
    public static AccelerateParams buildFromContext(Context ctx) {
        // Read once and reused for setPhoneType, so both values come from the same network state
        // even if it changes while the builder is filled.
        int netType = IfaceHolder.getNetType(ctx);

        // The setter order does not matter because build reads all fields at the end; a setter
        // called twice keeps its last value.
        return new AccelerateParamsBuilder()
                .setAppId(VipState.lastResultCode)
                .setUserId(VipState.getVipIp())
                .setOpenId(VipState.openId)
                .setDeviceId(PackageUtils.getDevStr(AppContext.getContext(), ProxyConfig.getDevIdType()))
                .setChannel(PackageUtils.getChannel())
                .setSsid("0")
                .setNetworkName("")
                .setImei(PackageUtils.getImei(ctx))
                .setMacAddress(PackageUtils.getMacAddress(ctx))
                .setSignalStrength(WifiUtil.getSignalStrength(ctx))
                .setCarrier(VipState.channel)
                .setNetType(netType)
                .setPhoneType(IfaceHolder.getPhoneType( ctx, netType ))
                .build();
    }


    /**
     * Private, so instances come only through build(); fields are copied at that moment, so later
     * setter calls on the same builder leave an existing instance unchanged.
     */
    private AccelerateParams(AccelerateParamsBuilder builder) {
        appId = builder.appId;
        userId = builder.userId;
        openId = builder.openId;
        deviceId = builder.deviceId;
        channel = builder.channel;
        ssid = builder.ssid;
        networkName = builder.networkName;
        imei = builder.imei;
        macAddress = builder.macAddress;
        netType = builder.netType;
        carrier = builder.carrier;
        signalStrength = builder.signalStrength;
        phoneType = builder.phoneType;
        ipAddress = builder.ipAddress;
    }

    /**
     * Mutable holder for the values the constructor copies; it has no checks, so null strings and
     * any int pass through as given.
     */
    public final static class AccelerateParamsBuilder {
        private int appId;
        private String userId;
        private String openId;
        private String deviceId;
        private String channel;
        private String ssid;
        private String networkName;
        private String carrier;
        private String macAddress;
        private String imei;
        private int netType;
        private int signalStrength;
        private int phoneType;
        private String ipAddress;
        public AccelerateParamsBuilder setAppId(int appId) {
            this.appId = appId;
            return this;
        }
        public AccelerateParamsBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
        public AccelerateParamsBuilder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }
        public AccelerateParamsBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
        public AccelerateParamsBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }
        public AccelerateParamsBuilder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }
        public AccelerateParamsBuilder setNetworkName(String networkName) {
            this.networkName = networkName;
            return this;
        }
        public AccelerateParamsBuilder setCarrier(String carrier) {
            this.carrier = carrier;
            return this;
        }
        public AccelerateParamsBuilder setImei(String imei) {
            this.imei = imei;
            return this;
        }
        public AccelerateParamsBuilder setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }
        public AccelerateParamsBuilder setNetType(int netType) {
            this.netType = netType;
            return this;
        }
        public AccelerateParamsBuilder setSignalStrength(int signalStrength) {
            this.signalStrength = signalStrength;
            return this;
        }
        public AccelerateParamsBuilder setPhoneType(int phoneType) {
            this.phoneType = phoneType;
            return this;
        }
        public AccelerateParamsBuilder setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }
        /**
         * May be called more than once; each call creates a new instance from the builder's
         * current fields.
         */
        public AccelerateParams build() {
            return new AccelerateParams(this);
        }
    }
}
