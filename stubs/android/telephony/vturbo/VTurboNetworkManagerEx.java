// Stand-in for the vivo framework's VTurbo network manager, a device's class that VivoVendor reaches
// by reflection for dual mobile data. A run sets what the device answers and announces the second
// SIM's data interface going up, down or changing to the callbacks registered by the requests.
package android.telephony.vturbo;

import android.net.Network;

import com.vivo.vturbo.VTurboNddsNetworkCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VTurboNetworkManagerEx {
    /** The authentication answer: 0 when the app may use dual mobile data. */
    public static volatile int authResult = 0;
    /** The dual data usable code: 0 usable, -1 to -6 the device's reasons why not. */
    public static volatile int usableCode = 0;
    /** The answer to a request: 0 accepted. */
    public static volatile int requestResult = 0;

    private static final List<VTurboNddsNetworkCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final Map<String, Network> networks = new ConcurrentHashMap<>();

    public static int checkVTurboNetworkAuthenticated(int feature) {
        return authResult;
    }

    public static int getVTurboNetworkDualDataUsable() {
        return usableCode;
    }

    public static int requestVTurboNetworkDualCellularData(VTurboNddsNetworkCallback callback) {
        if (requestResult == 0) {
            callbacks.add(callback);
        }
        return requestResult;
    }

    public static int releaseVTurboNetworkDualCellularData(VTurboNddsNetworkCallback callback) {
        return callbacks.remove(callback) ? 0 : -1;
    }

    public static Network getVTurboNetworkByIface(String iface) {
        return networks.get(iface);
    }

    /**
     * The device's side: the interface carries that network from now on, and each registered
     * callback hears the change (action 0 up, 1 down, 2 update).
     */
    public static void changeIface(String iface, Network network, int action) {
        networks.put(iface, network);
        for (VTurboNddsNetworkCallback callback : callbacks) {
            callback.onNddsIfaceChanged(iface, action);
        }
    }
}
