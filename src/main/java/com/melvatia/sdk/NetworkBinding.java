package com.melvatia.sdk;

import android.content.Context;
import android.net.Network;

import java.util.List;

/**
 * An extra network channel (aux Wi-Fi, dual mobile data, third Wi-Fi) that the tunnel runs on.
 * Results are 0 on success, else a negative failure code.
 */
public interface NetworkBinding {
    /** Whether the tunnel stays enabled on the given default network type. */
    boolean isSupportedIndex(int index);

    /** The bound network, null before it is bound. */
    Network getNetwork();

    /** Requests the network and waits until it is bound. */
    int prepareChannel(Context context);

    /** The bind type of this channel (5 aux Wi-Fi, 6 dual mobile data, 7 third Wi-Fi). */
    int getNetworkType();

    String getIdentifier();

    String getTypeName();

    /** How long the last prepareChannel took, in milliseconds. */
    long getStartTime();

    List<String> getAddresses();

    String getDescription();

    /** Takes the tunnel's proxy endpoint over the bound network. */
    int connect(Context context, boolean a, boolean b, boolean c);

    /** Checks the channel and sends the network request, without waiting for it. */
    int openChannel(Context context);

    /** How long prepareChannel waits for the network, in milliseconds; returns the previous value. */
    int setTimeout(int timeout);

    /** Withdraws the request and forgets the network. */
    int release(Context context);

    int connectWithRetry(Context context, boolean a);

    void close(Context context);

    int getStatus();

    String getProperty(String key);

    boolean hasFlag(int key);

    int getValueFor(int key);

    int getLastError();

    /** The tunnel's proxy address, valid after a successful connect. */
    String getIp();

    int getPort();
}
