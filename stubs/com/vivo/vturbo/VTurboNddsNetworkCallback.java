// Stand-in for the vivo framework's dual mobile data callback, a device's interface that
// VivoVendor implements by a reflective proxy: told when the second SIM's data interface changes.
package com.vivo.vturbo;

public interface VTurboNddsNetworkCallback {
    /**
     * action: 0 up, 1 down, 2 update.
     */
    void onNddsIfaceChanged(String iface, int action);
}
