/*
 * Maps a network type to an IP TOS byte and applies it to hooked sockets through native code.
 * turnTos acts only on UDP; for types above 7 it first asks ModelMatcher whether TOS is allowed
 * and stores the answer in a shared volatile flag, which getTos then reads for types 50, 60 and 70
 * and disableTos clears.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

/**
 * TOS 控制
 */
public class TosController {

    private static volatile boolean tosEnabled = false;

    // types 5-7 always map to a TOS value, types 50/60/70 only when enabled
    private static int getTosValue(int netType, boolean enabled) {
        int targetTos;
        switch (netType) {
            case 5:
                targetTos = 184;
                break;
            case 6:
                targetTos = 192;
                break;
            case 7:
                targetTos = 224;
                break;
            case 50:
                targetTos = enabled ? 184 : 0;
                break;
            case 60:
                targetTos = enabled ? 192 : 0;
                break;
            case 70:
                targetTos = enabled ? 224 : 0;
                break;
            default:
                targetTos = 0;
                break;
        }
        return targetTos;
    }

    /**
     * Returns -2 for non-UDP, 10 when TOS is not allowed, -1 when the type has no TOS value, -3 on
     * an exception and 0 once the value is applied; for example, type 60 applies 192, while type 8
     * passes the allow check but maps to 0 and returns -1.
     */
    public static int turnTos(int networkType, boolean isUdp) {
        if (!isUdp) {
            return -2;
        }
        try {
            if (networkType > 7) {
                tosEnabled = ModelMatcher.isTosAllowed();
                if (!tosEnabled) {
                    return 10;
                }
            }

            int value = getTosValue(networkType, true);
            if (value == 0) {
                return -1;
            } else {
                MnaJniWrapper.turnHookedFdTos(value);
                SdkLog.debug("turnTos: 0x" + Integer.toHexString(value));
                return 0;
            }
        } catch (Exception e) {
            SdkLog.debug("turnTos exception:"+e.getMessage());
            return -3;
        }

    }

    public static int getTos(int netType) {
        return getTosValue(netType, tosEnabled);
    }

    public static void disableTos() {
        tosEnabled = false;
    }
}
