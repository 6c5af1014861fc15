package com.melvatia.sdk;

import android.net.LocalSocketAddress;

import org.json.JSONObject;

/**
 * Makes the vendor channel's client from ProxyConfig.getConfig(): the local socket named by
 * "socketName" in the namespace named by "namespace" (ABSTRACT when absent or unknown).
 */
public class CooperClientFactory {
    public static CooperClient create(JSONObject config) {
        String name = config == null ? "" : config.optString("socketName", "");
        LocalSocketAddress.Namespace namespace = LocalSocketAddress.Namespace.ABSTRACT;
        try {
            if (config != null) {
                namespace = LocalSocketAddress.Namespace.valueOf(config.optString("namespace", "ABSTRACT"));
            }
        } catch (IllegalArgumentException e) {
            CooperLog.error("CooperClientFactory unknown namespace:" + config.optString("namespace"));
        }
        return new CooperClient(new LocalSocketAddress(name, namespace));
    }
}
