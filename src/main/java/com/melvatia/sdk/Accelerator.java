package com.melvatia.sdk;

/**
 * A way of speeding up the game's traffic: started with the VPN's addresses, stopped, queried.
 */
public interface Accelerator {
    String getName();

    int getIndex();

    int start(String dns, String vpn, int mtu);

    int stop();

    int updateProxy();

    SpeedStatus getStatus();

    String getProxyIp();

    int getProxyPort();

    DelayCalculator createForwarder(String testHost, int testPort, int timeout, NetworkBinding tunnel);

    McPointers getPointers();
}
