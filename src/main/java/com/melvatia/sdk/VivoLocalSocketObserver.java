package com.melvatia.sdk;

/**
 * Receives each notification of the vendor local socket as a bare key and value.
 */
public interface VivoLocalSocketObserver {
    void OnResultNotify(String key, String value);
}
