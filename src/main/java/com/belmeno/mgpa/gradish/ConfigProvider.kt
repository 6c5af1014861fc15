package com.belmeno.mgpa.gradish

import com.belmeno.mgpa.toolkit.util.AppUtil
import org.json.JSONObject

/** The feature config, read from the app's asset. */
object ConfigProvider {
    private const val ASSET = "mgpa_config.json"

    @JvmStatic
    fun getConfigObj(): JSONObject {
        val text = AppUtil.getAppContext().assets.open(ASSET).bufferedReader().use { it.readText() }
        return JSONObject(text)
    }
}
