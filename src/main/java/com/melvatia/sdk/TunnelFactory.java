package com.melvatia.sdk;

/**
 * The binding for a bind type: 5 aux Wi-Fi, 6 dual mobile data, 7 third Wi-Fi, 3 aux Wi-Fi with
 * dual mobile data behind it. Other types have no extra channel and give null.
 */
class TunnelFactory {
    static NetworkBinding create(int bindNetType) {
        switch (bindNetType) {
            case 3:
                return new HybridNetworkBinding(new VendorNetworkBinding(5), new VendorNetworkBinding(6));
            case 5:
            case 6:
                return new VendorNetworkBinding(bindNetType);
            case 7:
                return new ThirdWifiNetworkBinding();
            default:
                return null;
        }
    }
}
