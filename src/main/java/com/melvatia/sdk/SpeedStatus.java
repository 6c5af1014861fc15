package com.melvatia.sdk;

/**
 * What an accelerator reports about its last start: the addresses in use, the result code and
 * the channels it bound.
 */
public class SpeedStatus {
    public int type;
    public String ip1 = "0.0.0.0";
    public String ip2 = "0.0.0.0";
    /** proxyIp:port_mobileIp:port_setId of the proxies in use */
    public String mergeId = "";
    public String localIp = "0.0.0.0";
    public int errCode = -1;
    public String setId = "";
    public String devKey = "";
    public String statistics = "";
    public long prepareUseTime = 0;
    public int secondBindNetType = -1;
    public int thirdBindNetType = -1;
    public int thirdPrepareResult = -1;

    public SpeedStatus(int type) {
        this.type = type;
    }

    public SpeedStatus(int type, String ip1, String ip2, String mergeId, String localIp, int errCode, String setId) {
        this.type = type;
        this.ip1 = ip1;
        this.ip2 = ip2;
        this.mergeId = mergeId;
        this.localIp = localIp;
        this.errCode = errCode;
        this.setId = setId;
    }
}
