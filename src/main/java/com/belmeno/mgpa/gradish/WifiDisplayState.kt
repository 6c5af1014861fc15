/*
 * Tracks whether content is being cast or shown on a secondary presentation display, and
 * classifies how many Wi-Fi networks are connected, keeping the latest answers in module-level
 * fields. init must run first: it records the process uid used as the baseline for the
 * uid-property check, takes initial readings, then registers a MediaRouter callback and a
 * foreground listener. Afterwards the route callback flips the display flag on add and remove,
 * while the public query methods recompute and overwrite the stored values. One manufacturer
 * string switches on extra, reflection-based checks for both display detection and Wi-Fi counting.
 */
package com.belmeno.mgpa.gradish

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.view.Display
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.SysProperty
import java.lang.reflect.InvocationTargetException
import java.util.Locale

object WifiDisplayState {
    /**
     * Null until init fetches the system service; while it is null, route-based detection always
     * reports no display.
     */
    private var mediaRouter: MediaRouter? = null
    /**
     * Sticky flag: once true it is only cleared through setWirelessDisplaying, which the
     * route-removed callback calls with false.
     */
    private var wirelessDisplaying = false
    private var lastCheckTime: Long = 0
    /**
     * Starts at -1 and is overwritten by each Wi-Fi computation; computeWifiNumber can leave it
     * unchanged and return it, so an earlier value may be reported again.
     */
    private var dualWifiState = -1
    /**
     * Empty until init stores this process's uid; while empty, the uid-change check never reports
     * a change.
     */
    private var p2pUid = ""
    private var foreground = true
    /**
     * Registered for live-video routes in init; only added and removed routes change state, and
     * the other callbacks just log.
     */
    private val routeCallback: MediaRouter.Callback = object : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteAdded: $info")
            // Any added live-video route counts as displaying, without checking whether it has a
            // presentation display.
            setWirelessDisplaying(true)
        }

        override fun onRouteChanged(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteChanged: $info")
        }

        override fun onRouteGrouped(router: MediaRouter?, info: MediaRouter.RouteInfo?, group: MediaRouter.RouteGroup?, index: Int) {
            LogUtil.debug("[MediaRouter] onRouteGrouped: $info")
        }

        override fun onRouteRemoved(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteRemoved: $info")
            // Removal clears the flag even if another route is still active; the next
            // isWirelessDisplaying call then re-runs detection.
            setWirelessDisplaying(false)
        }

        override fun onRouteSelected(router: MediaRouter?, type: Int, info: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteSelected: $type")
        }

        override fun onRouteUngrouped(router: MediaRouter?, info: MediaRouter.RouteInfo?, group: MediaRouter.RouteGroup?) {
            LogUtil.debug("[MediaRouter] onRouteUngrouped: $info")
        }

        override fun onRouteUnselected(router: MediaRouter?, type: Int, info: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteUnselected: $type")
        }

        override fun onRouteVolumeChanged(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
            LogUtil.debug("[MediaRouter] onRouteVolumeChanged: $info")
        }
    }
    
    /**
     * The public query wrappers delegate to private helpers without caching; queryWifiNumber can
     * still change dualWifiState as a side effect of computeWifiNumber.
     */
    public fun queryWifiNumber(): Int {
        return computeWifiNumber()
    }
    
    public fun checkWirelessDisplay(): Boolean {
        return detectWirelessDisplay()
    }
    
    public fun queryStaConcurrency(): Int {
        return getStaConcurrency()
    }
    
    public fun queryExternalDisplay(): Boolean {
        return hasExternalDisplay()
    }
    
    private fun hasMediaRouteDisplay(): Boolean {
        if (mediaRouter == null) {
            return false
        }
    
        val routeCount: Int = mediaRouter!!.getRouteCount()
        for (i in 0 until routeCount) {
            val routeInfo = mediaRouter!!.getRouteAt(i)
            // A route counts only when its presentation display carries FLAG_PRESENTATION; the
            // first match ends the scan.
            if (routeInfo.getPresentationDisplay() != null
                && routeInfo.getPresentationDisplay().getFlags() and Display.FLAG_PRESENTATION != 0) {
                LogUtil.debug("[MediaRouter] displayInfo: " + routeInfo.getPresentationDisplay())
                return true
            }
        }
        return false
    }
    
    private fun hasExternalDisplay(): Boolean {
        // A missing context or display service is treated as no external display rather than as an
        // error.
        val context: Context = AppUtil.getAppContext() ?: return false
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager? ?: return false
    
        for (display in displayManager.displays) {
            // 排除默认屏幕 (ID 0)
            if (display.displayId != Display.DEFAULT_DISPLAY &&
                display.flags and Display.FLAG_PRESENTATION != 0
            ) {
                LogUtil.debug("[MediaRouter] displayInfo: $display")
                return true
            }
        }
        return false
    }
    
    private fun isP2pUidChanged(): Boolean {
        val uid = SysProperty.getProp("net.wifi.vivop2p.uid", "")
        // Reports a change only when both the stored uid and the property are non-empty and
        // differ; for example, a stored "10123" against a property of "10456" gives true, while an
        // unset property gives false.
        if (p2pUid.isNotEmpty() && uid.isNotEmpty() && !p2pUid.equals(uid)) {
            return true
        }
        return false
    }
    
    public fun getDualWifiState(): Int {
        // Overwrites the field with the returned value, which replaces whatever computeWifiNumber
        // may have set internally, including the plain network count on other manufacturers.
        dualWifiState = queryWifiNumber()
        return dualWifiState
    }
    
    /**
     * Call once at startup, and keep the order: the uid is stored before detection because the uid
     * check compares against it. Detection also runs before mediaRouter is assigned, so on a first
     * init the route scan sees null and only the uid check can report casting. The app context
     * must be non-null here.
     */
    fun init() {
        val appContext: Context = AppUtil.getAppContext()
        // 1.获取自身uid
        p2pUid = android.os.Process.myUid().toString()
    
        // 2.检测投屏和双Wi‑Fi
        wirelessDisplaying = checkWirelessDisplay()
        dualWifiState = queryWifiNumber()
    
        // 3.注册遥控投屏和外接显示器回调
        mediaRouter = appContext.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter?
        mediaRouter?.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback)
    
        // 4.注册前后台监听
        registerForegroundListener(appContext)
        // These log calls re-query state: isWirelessDisplaying may set the flag, and
        // getDualWifiState overwrites the stored Wi-Fi state.
        LogUtil.warn("[MediaRouter] init: count: "  +
                    mediaRouter?.getRouteCount() + " , isWirelessDisplaying: " + isWirelessDisplaying() +
                ", isWirelessDisplaying2: " + queryExternalDisplay()
        )
        LogUtil.warn("[MediaRouter] init: getDualWifiState: " + getDualWifiState()
                    + " , getDualWifiEnabledStateNormal: " + queryStaConcurrency()
        )
    }
    
    /**
     * Returns true at once when the flag is already set; only a false flag triggers a new
     * detection, whose result is stored.
     */
    fun isWirelessDisplaying(): Boolean {
        if (wirelessDisplaying) {
            return true
        }
        wirelessDisplaying = checkWirelessDisplay()
        return wirelessDisplaying
    }
    
    fun getMediaRouter(): MediaRouter? {
        return mediaRouter
    }
    
    /**
     * Besides the route callbacks, any caller can override the detected value, and it persists
     * until the next change.
     */
    fun setWirelessDisplaying(wirelessDisplaying: Boolean) {
        this.wirelessDisplaying = wirelessDisplaying
    }
    
    /**
     * 检查是否有投屏
     *
     * @return true 有投屏true，无投屏false
     */
    private fun detectWirelessDisplay(): Boolean {
        try {
            val manufacture = DeviceUtil.getProductManufacture().lowercase(Locale.ROOT)
            // On the matching manufacturer, a changed uid property also counts as casting;
            // elsewhere only presentation routes count. Any exception, such as one from reading
            // the manufacturer, yields false.
            if ("vivo" == manufacture) {
                return hasMediaRouteDisplay() || isP2pUidChanged()
            }
            return hasMediaRouteDisplay()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
    
    private fun getStaConcurrency(): Int {
        // staConcurrencyForMultiInternetMode exists only from API 33 (TIRAMISU), so older releases
        // report 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return 0
        }
        val context: Context = AppUtil.getAppContext().getApplicationContext()
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.staConcurrencyForMultiInternetMode
    }
    
    fun setLastCheckTime(lastCheckTime: Long) {
        this.lastCheckTime = lastCheckTime
    }
    
    fun registerForegroundListener(context: Context?) {
        // Each call registers a new listener instance, so calling init more than once adds
        // duplicate listeners.
        ForegroundCallbacks.get(context).addListener(ForegroundListener())
    }
    
    fun setForeground(foreground: Boolean) {
        this.foreground = foreground
    }

    /**
     * @return 非vivo机型: Wi-Fi网络数量
     *     vivo机型: 0 无Wi-Fi连接
     *     1 双Wi-Fi状态为0且一个Wi-Fi连接
     *     2 双Wi-Fi状态为1且两个Wi-Fi连接
     *     3 双Wi-Fi状态为1且一个Wi-Fi连接
     *     4 双Wi-Fi状态为2或3
     *     -1 其他双Wi-Fi状态或出错
     */
    private fun computeWifiNumber(): Int {
        try {
            val manufacture = DeviceUtil.getProductManufacture().lowercase(Locale.ROOT)
            val context = AppUtil.getAppContext()
            if ("vivo" == manufacture) {
                // Counting with the TYPE_WIFI filter also accepts networks whose transport is the
                // reflectively read external Wi-Fi type.
                val wifiNumber = countWifiNetworks(ConnectivityManager.TYPE_WIFI)
                LogUtil.debug("[MediaRouter] vivo wifiNumber: $wifiNumber")
                // With no Wi-Fi the result is 0 regardless of the dual-Wi-Fi state, and
                // dualWifiState is left untouched.
                if (wifiNumber == 0) return 0
                val wifiState = getDualWifiEnabledState(context)
                // Worked cases: state 1 with 2 networks gives 2, state 1 with 1 network gives 3,
                // and state 0 with 1 network gives 1. Unhandled pairs, such as state 0 with 2
                // networks or state 1 with 3, keep the previous dualWifiState, which is then
                // returned.
                when (wifiState) {
                    0 -> {
                        if (wifiNumber == 1) {
                            dualWifiState = 1
                        }
                    }
                    1 -> {
                        if (wifiNumber == 2) {
                            dualWifiState = 2
                        }
                        if (wifiNumber == 1) {
                            dualWifiState = 3
                        }
                    }
                    2, 3 -> {
                        dualWifiState = 4
                    }
                    else -> {
                        dualWifiState = -1
                    }
                }
            } else {
                // Other manufacturers return the plain Wi-Fi transport count without touching
                // dualWifiState; any filter value other than TYPE_WIFI selects this standard-only
                // counting.
                val count: Int = countWifiNetworks(0)
                LogUtil.debug("[MediaRouter] normal wifiNumber: $count")
                return count
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including reflection errors raised inside countWifiNetworks, reports -1
            // but leaves dualWifiState as it was.
            return -1
        }
        return dualWifiState
    }
    
    fun setDualWifiState(dualWifiState: Int) {
        this.dualWifiState = dualWifiState
    }
    
    /**
     * Looks up a WifiManager method by reflection; if the method is absent or the call fails, 0 is
     * returned, and the caller treats that like dual-Wi-Fi state 0.
     */
    private fun getDualWifiEnabledState(context : Context): Int {
        try {
            val appContext = context.applicationContext // 存储应用上下文
            val wm = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val method = wm.javaClass.getMethod("getDualWifiEnabledState") // 存储getDualWifiEnabledState 方法
            return method.invoke(wm) as Int // 假设返回的是一个int类型的状态，转换为int类型
        } catch (e: Exception) {
            // 忽略方法调用中的任何异常
        }
        return 0
    }
    
    @Throws(IllegalAccessException::class, NoSuchFieldException::class, NoSuchMethodException::class,
        InvocationTargetException::class)
    fun countWifiNetworks(filterType: Int): Int {
        // Without an app context there is nothing to query, so the count is 0.
        val connectivityManager = (AppUtil.getAppContext() ?: return 0).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var wifiCount = 0
        for (network in connectivityManager.allNetworks) {
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            var isWifi = false
            if (filterType == ConnectivityManager.TYPE_WIFI) { // 过滤外置Wi-Fi
                // Check for standard Wi-Fi transport
                isWifi = (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                // The reflective lookup runs for every network that is not standard Wi-Fi, such as
                // cellular; if the field or method does not exist, the exception propagates to the
                // caller.
                if (!isWifi && capabilities != null) {
                    // Reflectively check for external Wi-Fi transport
                    val hasTransportMethod = capabilities.javaClass.getMethod("hasTransport", Int::class.java)
                    // getInt(null) reads the field as a static member, so no instance is needed.
                    val transportExtWifi = capabilities.javaClass.getDeclaredField("TRANSPORT_EXTWIFI").getInt(null)
                    isWifi = hasTransportMethod.invoke(capabilities, transportExtWifi) as Boolean
                }
            } else if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                isWifi = true
            }
    
            if (isWifi) {
                wifiCount++
            }
        }
        return wifiCount
    }
}
