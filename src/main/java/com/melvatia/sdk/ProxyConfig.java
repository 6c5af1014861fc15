package com.melvatia.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.File;

/**
 * Proxy endpoints and switches from the acceleration server's last answer, kept with ConfigStore
 * under the host app's context so that they hold across restarts.
 *
 * The server is asked with an HTTP POST of the request's AccelerateParams as a JSON object to
 * http://VIP:VipState.serverPort/proxy; it answers a JSON object with "code" (0 for success) and
 * the values below under the names of the KEY_ constants.
 */
public class ProxyConfig {
    static final String KEY_IP_MAIN = "proxy1IpMain";
    static final String KEY_PORT_MAIN = "proxy1PortMain";
    static final String KEY_IP_MOBILE = "proxy1IpMobile";
    static final String KEY_PORT_MOBILE = "proxy1PortMobile";
    static final String KEY_SET_ID = "setId";
    static final String KEY_EXPORT_IP = "exportIp";
    static final String KEY_EXPORT_PORT = "exportPort";
    static final String KEY_USE3W = "use3w";
    static final String KEY_DEV_ID_TYPE = "devIdType";
    static final String KEY_AUX_WIFI_BAND = "auxWifiBandConfig";
    static final String KEY_TEMPERATURE_SWITCH = "temperatureSwitch";
    static final String KEY_VIVO_W2M_SWITCH = "vivoW2mSwitch";
    static final String KEY_SOCKET_NAME = "cooperSocketName";
    static final String KEY_SOCKET_NAMESPACE = "cooperSocketNamespace";

    private static final String[] INT_KEYS = {KEY_PORT_MAIN, KEY_PORT_MOBILE, KEY_SET_ID, KEY_EXPORT_PORT,
            KEY_USE3W, KEY_DEV_ID_TYPE, KEY_AUX_WIFI_BAND, KEY_TEMPERATURE_SWITCH, KEY_VIVO_W2M_SWITCH};
    private static final String[] STRING_KEYS = {KEY_IP_MAIN, KEY_IP_MOBILE, KEY_EXPORT_IP, KEY_SOCKET_NAME,
            KEY_SOCKET_NAMESPACE};
    private static final String PREFIX = "proxy_";
    private static final String UNSET_IP = "0.0.0.0";
    private static final int TIMEOUT_MS = 3000;

    /**
     * Asks the server at vipIp for the proxies. Returns 0 when its answer is stored, 1 for an
     * invalid VIP address or server port, 2 when the server cannot be reached, 3 when it refuses
     * (an HTTP status other than 200 or a non-zero code) and 4 for an answer that is no JSON object.
     */
    public static int requestProxy(String vipIp, AccelerateParams params) {
        int port = VipState.serverPort;
        if (!IpUtil.isValidIp(vipIp) || port <= 0 || port > 65535) {
            CooperLog.error("requestProxy invalid server " + vipIp + ":" + port);
            return 1;
        }
        String host = vipIp.contains(":") ? "[" + vipIp + "]" : vipIp;
        String body;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + ":" + port + "/proxy").openConnection();
            try {
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                byte[] out = toJson(params).toString().getBytes(StandardCharsets.UTF_8);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(out);
                }
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    CooperLog.error("requestProxy refused, http status " + status);
                    return 3;
                }
                try (InputStream is = conn.getInputStream()) {
                    body = readAll(is);
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException ex) {
            CooperLog.error("requestProxy unreachable " + host + ":" + port + " for " + ex);
            return 2;
        }
        JSONObject answer;
        try {
            answer = new JSONObject(body);
        } catch (Exception ex) {
            CooperLog.error("requestProxy unreadable answer:" + body);
            return 4;
        }
        int code = answer.optInt("code", -1);
        if (code != 0) {
            CooperLog.error("requestProxy refused, code " + code);
            return 3;
        }
        Context ctx = AppContext.getContext();
        for (String key : INT_KEYS) {
            if (answer.has(key)) {
                ConfigStore.writeIntConfig(ctx, PREFIX + key, answer.optInt(key));
            }
        }
        for (String key : STRING_KEYS) {
            ConfigStore.writeStringIfNotEmpty(ctx, PREFIX + key, answer.optString(key, ""));
        }
        CooperLog.info("requestProxy ok, main " + getProxy1IpMain() + ":" + getProxy1PortMain() + ", setId " + getSetId());
        return 0;
    }

    private static JSONObject toJson(AccelerateParams p) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", p.getAppId());
            json.put("userId", p.getUserId());
            json.put("openId", p.getOpenId());
            json.put("deviceId", p.getDeviceId());
            json.put("channel", p.getChannel());
            json.put("ssid", p.getSsid());
            json.put("networkName", p.getNetworkName());
            json.put("carrier", p.getCarrier());
            json.put("macAddress", p.getMacAddress());
            json.put("imei", p.getImei());
            json.put("netType", p.getNetType());
            json.put("signalStrength", p.getSignalStrength());
            json.put("phoneType", p.getPhoneType());
            json.put("ipAddress", p.getIpAddress());
        } catch (Exception ex) {
            CooperLog.error("requestProxy params exception:" + ex);
        }
        return json;
    }

    private static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = is.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int readInt(String key, int defValue) {
        return ConfigStore.readIntConfig(AppContext.getContext(), PREFIX + key, defValue);
    }

    private static String readString(String key, String defValue) {
        return ConfigStore.readStringConfig(AppContext.getContext(), PREFIX + key, defValue);
    }

    public static String getProxy1IpMain() {
        return readString(KEY_IP_MAIN, UNSET_IP);
    }

    public static int getProxy1PortMain() {
        return readInt(KEY_PORT_MAIN, 0);
    }

    public static String getProxy1IpMobile() {
        return readString(KEY_IP_MOBILE, UNSET_IP);
    }

    public static int getProxy1PortMobile() {
        return readInt(KEY_PORT_MOBILE, 0);
    }

    public static int getSetId() {
        return readInt(KEY_SET_ID, 0);
    }

    public static String getExportIp() {
        return readString(KEY_EXPORT_IP, UNSET_IP);
    }

    public static int getExportPort() {
        return readInt(KEY_EXPORT_PORT, 0);
    }

    /**
     * 0 for no third channel; 2 keeps it on when its bind fails; from 10000 the remainder names its
     * bind type.
     */
    public static int getUse3w() {
        return readInt(KEY_USE3W, 0);
    }

    /**
     * The kind of device string PackageUtils.getDevStr gives.
     */
    public static int getDevIdType() {
        return readInt(KEY_DEV_ID_TYPE, 0);
    }

    public static int getAuxWifiBandConfig() {
        return readInt(KEY_AUX_WIFI_BAND, 0);
    }

    public static boolean isTemperatureSwitchOn() {
        return readInt(KEY_TEMPERATURE_SWITCH, 0) != 0;
    }

    public static boolean isVivoW2mSwitch() {
        return readInt(KEY_VIVO_W2M_SWITCH, 0) != 0;
    }

    /**
     * The "mna_log" folder in the app's files, made when missing; "" without a context.
     */
    public static String getLogPath() {
        Context ctx = AppContext.getContext();
        if (ctx == null) {
            return "";
        }
        File dir = new File(ctx.getFilesDir(), "mna_log");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            CooperLog.error("getLogPath cannot make " + dir);
        }
        return dir.getPath();
    }

    /**
     * What the vendor channel's client needs, from the last answer: "socketName", the name of the
     * vendor's local socket ("" until an answer names it), and "namespace", the name of its
     * android.net.LocalSocketAddress.Namespace (ABSTRACT unless the answer says otherwise).
     */
    public static JSONObject getConfig() {
        JSONObject config = new JSONObject();
        try {
            config.put("socketName", readString(KEY_SOCKET_NAME, ""));
            config.put("namespace", readString(KEY_SOCKET_NAMESPACE, "ABSTRACT"));
        } catch (Exception ex) {
            CooperLog.error("getConfig exception:" + ex);
        }
        return config;
    }
}
