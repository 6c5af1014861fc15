package com.melvatia.sdk.base.vendor;

/**
 * Holds static hooks only; the shown hook body does nothing.
 */
public abstract class VendorHooks {

    // Called right before a band specifier is applied to an aux wifi request.
    public static void beforeSetBand() {}

}
