/*
 * Exposes Wi-Fi, wireless-display and configuration values as Java-static read-only properties;
 * nothing is cached, so every read calls through to WifiDisplayState, ConfigProvider or the
 * ConfigHolder singleton.
 */
package com.belmeno.mgpa.function

import com.belmeno.mgpa.gradish.ConfigHolder
import com.belmeno.mgpa.gradish.ConfigProvider
import com.belmeno.mgpa.gradish.WifiDisplayState
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object BiLinkHelper {
    
    /**
     * Each read recomputes the Wi-Fi classification and also stores it inside WifiDisplayState, so
     * reading this property has a side effect.
     */
    @JvmStatic
    public val dualWifiState: Int
        get() = WifiDisplayState.getDualWifiState()
    @JvmStatic
    public val isWirelessDisplaying: Boolean
        get() = WifiDisplayState.isWirelessDisplaying()
    @JvmStatic
    public val config: JSONObject
        get() = ConfigProvider.getConfigObj()
    @JvmStatic
    public val isFuncOpen: Boolean
        get() {
    		return ConfigHolder.getInstance().config.funcOpen;
    	}
    @JvmStatic
    public val isTurboRxEnable: Boolean
        get() {
    		return ConfigHolder.getInstance().config.turboRxEnable;
    	}
    
}
