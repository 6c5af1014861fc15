package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.McJniWrapper;

/**
 * Hands the accelerator's select and close functions, with the DNS address start() was given, to
 * the native layer, which hooks them in, and tells whether the hook took.
 */
class HookManager {
    static boolean hookSelect(String dns, long selectPtr) {
        return McJniWrapper.hookSelect(dns, selectPtr) == 0;
    }

    static boolean hookClose(String dns, long closePtr) {
        return McJniWrapper.hookClose(dns, closePtr) == 0;
    }

    static void unhookSelect() {
        McJniWrapper.unhookSelect();
    }

    static void unhookClose() {
        McJniWrapper.unhookClose();
    }
}
