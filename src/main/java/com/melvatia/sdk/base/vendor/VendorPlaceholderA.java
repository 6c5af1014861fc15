/*
 * Empty abstract class in the vendor package, with no members or state.
 */
package com.melvatia.sdk.base.vendor;

public abstract class VendorPlaceholderA {
}
