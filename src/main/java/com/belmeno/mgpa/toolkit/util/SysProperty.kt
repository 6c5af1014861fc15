package com.belmeno.mgpa.toolkit.util

object SysProperty {
    /** An Android system property, or the default when it is absent or cannot be read. */
    @JvmStatic
    fun getProp(key: String, default: String): String {
        return try {
            val value = Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java, String::class.java)
                .invoke(null, key, default) as String?
            if (value.isNullOrEmpty()) default else value
        } catch (e: Exception) {
            default
        }
    }
}
