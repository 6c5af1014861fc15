/*
 * Subclasses supply the device checks, the network request and the bind; this base keeps status,
 * error, timings and the tunnel endpoint in volatile fields written both by callers and by the
 * network callback. Callers run prepareChannel, then connect, and release at the end, which also
 * clears the request so a later openChannel sends a new one.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A channel built on a network request: openChannel checks the switches and the device and sends
 * the request, the callback binds the network it gives, prepareChannel waits for that and times
 * it, connect takes the tunnel's proxy endpoint, release withdraws the request. Status: 0 idle,
 * 1 requested, 2 bound, 3 connected. Failures: -101 not available (switches), -102 not ready
 * (device), -103 not enabled, -104 not active, -105 request refused, -106 no network in time,
 * -107 network not taken, -108 connect before bind.
 */
abstract class BaseNetworkBinding implements NetworkBinding {
    protected volatile ConnectivityManager.NetworkCallback callback = null;
    /**
     * Each openChannel puts a new latch here; prepareChannel waits on it and onAvailable counts it
     * down.
     */
    private volatile CountDownLatch bound = new CountDownLatch(1);
    private volatile Network network = null;
    private volatile int status = 0;
    private volatile int lastError = 0;
    /**
     * Wait limit for prepareChannel in ms; setTimeout swaps it and returns the old value.
     */
    private volatile int timeout = 3000;
    /**
     * Duration of the last prepareChannel in ms, kept on failure as well.
     */
    private volatile long startTime = 0;
    private volatile long requestTime = 0;
    // ms from the request to each status, -1 until it is reached
    private final long[] statusTimes = {-1, -1, -1, -1};
    private volatile String localIp = "";
    private volatile String ip = "0.0.0.0";
    private volatile int port = 0;

    public abstract boolean isAvailable(Context context);

    public abstract boolean isEnabled(Context context);

    public abstract boolean isActive(Context context);

    public abstract boolean isReady(Context context);

    public abstract boolean bindNetwork(Context context, Network network);

    public abstract String getAuxLocalIp(Context context);

    public abstract boolean requestNetwork(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * Records and logs the code with the current status, then returns it, so callers can write
     * return fail(code).
     */
    private int fail(int error) {
        lastError = error;
        CooperLog.error(getTypeName() + " failed, error:" + error + ", status:" + status);
        return error;
    }

    private void setStatus(int value) {
        status = value;
        // The status doubles as the index, so only 0 to 3 fit; a bind 120 ms after the request
        // stores 120 in statusTimes[2].
        statusTimes[value] = SystemClock.elapsedRealtime() - requestTime;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    @Override
    public int openChannel(final Context context) {
        // A request is already out, so the current status is returned instead of sending a second
        // one until release clears callback.
        if (callback != null) {
            return status;
        }
        // The checks run in this order and the first failure picks the code, e.g. an available
        // device that is neither ready nor enabled gives -102.
        if (!isAvailable(context)) {
            return fail(-101);
        }
        if (!isReady(context)) {
            return fail(-102);
        }
        if (!isEnabled(context)) {
            return fail(-103);
        }
        if (!isActive(context)) {
            return fail(-104);
        }
        // The callback captures this latch, so it only ever opens the latch of its own request.
        final CountDownLatch latch = new CountDownLatch(1);
        bound = latch;
        Arrays.fill(statusTimes, -1);
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network available) {
                // Only a network the subclass could bind becomes current, but the latch opens
                // either way, so prepareChannel tells a refused bind (-107) from a timeout (-106).
                if (bindNetwork(context, available)) {
                    network = available;
                    localIp = getAuxLocalIp(context);
                    if (status < 2) {
                        setStatus(2);
                    }
                }
                CooperLog.debug(getTypeName() + " onAvailable:" + available + ", status:" + status + ", localIp:" + localIp);
                latch.countDown();
            }

            @Override
            public void onLost(Network lost) {
                CooperLog.debug(getTypeName() + " onLost:" + lost);
                // Status drops to requested directly, not through setStatus, so the bind time
                // stays recorded and hasFlag(2) remains true.
                network = null;
                status = 1;
            }
        };
        requestTime = SystemClock.elapsedRealtime();
        if (!requestNetwork(context, callback)) {
            callback = null;
            return fail(-105);
        }
        // The callback may already have bound on another thread before requestNetwork returned;
        // status 2 is then kept.
        if (status < 2) {
            setStatus(1);
        }
        return 0;
    }

    @Override
    public int prepareChannel(Context context) {
        long begin = SystemClock.elapsedRealtime();
        int error = openChannel(context);
        try {
            // A negative open code skips the wait; otherwise it is 0 or the status of a request
            // already out, whose latch may have opened earlier.
            if (error >= 0 && !bound.await(timeout, TimeUnit.MILLISECONDS)) {
                error = fail(-106);
            }
        } catch (InterruptedException ex) {
            error = fail(-106);
        }
        if (error >= 0 && status < 2) {
            error = fail(-107);
        }
        startTime = SystemClock.elapsedRealtime() - begin;
        if (error < 0) {
            // A failed prepare withdraws the request and resets status to 0 while lastError keeps
            // the code, e.g. no network within 3000 ms returns -106.
            release(context);
            return error;
        }
        return 0;
    }

    @Override
    public int connect(Context context, boolean a, boolean b, boolean c) {
        // the flags are for the native tunnel; the endpoint is the mobile proxy of the last answer
        if (status < 2) {
            return fail(-108);
        }
        // The endpoint is read at connect time; a later ProxyConfig change shows here only after
        // another connect.
        ip = ProxyConfig.getProxy1IpMobile();
        port = ProxyConfig.getProxy1PortMobile();
        setStatus(3);
        return 0;
    }

    @Override
    public int connectWithRetry(Context context, boolean a) {
        int error = connect(context, a, false, false);
        return error == 0 ? 0 : connect(context, a, false, false);
    }

    @Override
    public int release(Context context) {
        ConnectivityManager.NetworkCallback old = callback;
        if (old != null) {
            try {
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(old);
            } catch (Exception ex) {
                CooperLog.debug(getTypeName() + " release: " + ex);
            }
        }
        callback = null;
        network = null;
        // lastError, timings, localIp and the tunnel endpoint survive release, so getDescription
        // still shows the last attempt.
        status = 0;
        return 0;
    }

    @Override
    public void close(Context context) {
        release(context);
    }

    @Override
    public int setTimeout(int timeout) {
        int old = this.timeout;
        this.timeout = timeout;
        return old;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getIdentifier() {
        return network == null ? "" : network.toString();
    }

    @Override
    public List<String> getAddresses() {
        List<String> addresses = new ArrayList<String>();
        // localIp comes from getAuxLocalIp at bind time; a value IpUtil rejects leaves the list
        // empty.
        if (IpUtil.isValidIp(localIp)) {
            addresses.add(localIp);
        }
        return addresses;
    }

    @Override
    public String getDescription() {
        return getTypeName() + " status:" + status + ", network:" + getIdentifier() + ", localIp:" + localIp + ", tunnel:" + ip + ':' + port + ", error:" + lastError;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getProperty(String key) {
        switch (key) {
            case "localIp":
                return localIp;
            case "ip":
                return ip;
            case "port":
                return String.valueOf(port);
            default:
                return null;
        }
    }

    /** Whether the channel has reached the status given since its request. */
    @Override
    public boolean hasFlag(int key) {
        return getValueFor(key) >= 0;
    }

    /** Milliseconds from the request to the status given, -1 until it is reached. */
    @Override
    public int getValueFor(int key) {
        // Key 0 always gives -1, so hasFlag(0) is false even while idle; keys outside 1 to 3 give
        // -1 as well.
        return key > 0 && key < statusTimes.length ? (int) statusTimes[key] : -1;
    }

    @Override
    public int getLastError() {
        return lastError;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public int getPort() {
        return port;
    }
}
