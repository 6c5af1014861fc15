// Stand-in for the bridge to the SDK's native library, which cannot be had here: it keeps what it
// is given so that a run can read it, and does nothing else.
package com.melvatia.sdk.base.jni;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MnaJniWrapper {
    /** Each TOS value handed to the hooked sockets, in order. */
    public static final List<Integer> tosValues = new CopyOnWriteArrayList<>();
    /** Each message sent on to the game engine, in order. */
    public static final List<String> unityMessages = new CopyOnWriteArrayList<>();

    public static void turnHookedFdTos(int tos) {
        tosValues.add(tos);
    }

    public static void sendToUnity(String msg) {
        unityMessages.add(msg);
    }
}
