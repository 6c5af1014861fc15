/*
 * Returns Build.MANUFACTURER, or an empty string when that is null.
 */
package com.belmeno.mgpa.toolkit.util

import android.os.Build

object DeviceUtil {
    @JvmStatic
    fun getProductManufacture(): String = Build.MANUFACTURER ?: ""
}
