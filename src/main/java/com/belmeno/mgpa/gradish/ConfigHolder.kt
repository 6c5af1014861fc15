/*
 * Shares one ConfigHolder whose Config is built on first access from ConfigProvider's JSON object;
 * a key that is absent reads as false through optBoolean.
 */
package com.belmeno.mgpa.gradish

/** The feature flags, read once from ConfigProvider's config. */
class ConfigHolder private constructor() {
    class Config(val funcOpen: Boolean, val turboRxEnable: Boolean)

    val config: Config by lazy {
        val obj = ConfigProvider.getConfigObj()
        Config(obj.optBoolean("funcOpen"), obj.optBoolean("turboRxEnable"))
    }

    companion object {
        private val instance = ConfigHolder()

        @JvmStatic
        fun getInstance(): ConfigHolder = instance
    }
}
