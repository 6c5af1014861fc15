package com.melvatia.sdk;

/**
 * Keeps the test endpoint, the timeout and the tunnel of one delay measurement.
 */
public abstract class ForwardDelayBase implements DelayCalculator {
    protected final String testHost;
    protected final int testPort;
    protected final int timeout;
    protected final NetworkBinding tunnel;

    public ForwardDelayBase(String testHost, int testPort, int timeout, NetworkBinding tunnel) {
        this.testHost = testHost;
        this.testPort = testPort;
        this.timeout = timeout;
        this.tunnel = tunnel;
    }
}
