// Stand-in for a vendor's framework under Robolectric, whose NetworkCapabilities takes vivo's aux
// wifi transport (11, TRANSPORT_EXTWIFI) besides the stock ones; any other value is refused as the
// stock framework refuses it. Enabled only where a test asks for it with
// @Config(shadows = ShadowVendorNetworkCapabilities.class).
package com.melvatia.sdk.shadows;

import android.net.NetworkCapabilities;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@Implements(NetworkCapabilities.class)
public class ShadowVendorNetworkCapabilities extends ShadowNetworkCapabilities {
    @Implementation
    protected static void checkValidTransportType(int transportType) {
        if (transportType != 11 && !NetworkCapabilities.isValidTransport(transportType)) {
            throw new IllegalArgumentException("Invalid TransportType " + transportType);
        }
    }
}
