package com.belmeno.mgpa.gradish

import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks

/** Tells WifiDisplayState when the app comes to the foreground or goes to the background. */
class ForegroundListener : ForegroundCallbacks.Listener {
    override fun onBecameForeground() {
        WifiDisplayState.setForeground(true)
    }

    override fun onBecameBackground() {
        WifiDisplayState.setForeground(false)
    }
}
