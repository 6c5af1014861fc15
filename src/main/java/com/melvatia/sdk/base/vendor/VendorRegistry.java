package com.melvatia.sdk.base.vendor;

/**
 * Gives the vendor of this device: the first whose isAuxWifiDevice matches it, else a vendor with
 * the base behaviour (no aux wifi, no third wifi, no dual mobile data).
 */
public class VendorRegistry {

    /**
     * The vendors with extra channels, each with its brand name and the alternate name its devices
     * may give as brand.
     */
    public static enum VendorType {
        VIVO("vivo", "iqoo"),
        XIAO_MI("xiaomi", "redmi"),
        ZTE("zte", "nubia");

        public final String mOrigName;
        public final String mAlternateName;

        VendorType(String origName, String alternateName) {
            mOrigName = origName;
            mAlternateName = alternateName;
        }
    }

    private static BaseVendor sVendor = null;

    /**
     * The same vendor object while it matches the device, so that a vendor's request and its
     * release meet the same state.
     */
    public static synchronized BaseVendor getVendor() {
        if (sVendor == null || !sVendor.isAuxWifiDevice()) {
            sVendor = pickVendor();
        }
        return sVendor;
    }

    private static BaseVendor pickVendor() {
        BaseVendor[] vendors = {new VivoVendor(), new XiaomiVendor(), new ZteVendor()};
        for (BaseVendor vendor : vendors) {
            if (vendor.isAuxWifiDevice()) {
                return vendor;
            }
        }
        return new BaseVendor() {
        };
    }
}
