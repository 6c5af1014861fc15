/*
 * Bridges the SDK to a local socket peer through a single static CooperClient. init creates and
 * starts the client, and outgoing calls become one-entry JSON objects sent by sendMsg. Incoming
 * text flows from the client listener through onRawMsg into recvMsg. There, received keys either
 * trigger handlers (network switching, diagnostics, status replies) or update the shared
 * TemperatureStats, and are then forwarded to registered observers and, through a posted task, to
 * AppContext's observer and MnaJniWrapper. The public senders return early unless init has
 * connected, and the temperature-gated ones also require ProxyConfig's temperature switch.
 */
package com.melvatia.sdk;

import android.text.TextUtils;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.report.AccNormalReporter;
import com.melvatia.sdk.base.utils.CellInfoUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CooperManager {
    /**
     * Holds the result of the last client.start. Every sender reads it without locking as a cheap
     * gate; it is written only inside the synchronized init.
     */
    private static volatile boolean connected = false;
    /**
     * Replaced only in init, and sendMsg reads it under the same class lock, so a send never
     * overlaps a client swap.
     */
    static private volatile CooperClient client = null;
    /**
     * Shared by the receive path (recordHigh/recordLow), sendGameStart (reset),
     * setAppTemperatureLimit (setLimit) and sendGameEnd, which reads its fields for reporting.
     */
    private static TemperatureStats stats = new TemperatureStats();
    private static AccNormalReporter reporter;
    /**
     * Guarded by its own monitor. notifyObservers iterates over a copy, so sendAndWait can add and
     * remove temporary observers while a notification is being delivered.
     */
    private static final ArrayList<VivoLocalSocketObserver> observers =  new ArrayList<>();

    static private String logPrefix() {
        if(client != null) {
            return "CooperManager:::"+client.getId()+":::";
        } else {
            return "CooperManager:::";
        }
    }

    private static void sendNetworkStatus() {
        // Network type 2 replies "wifi", 1 replies "4g" and any other value replies "idle"; this
        // is the answer sent when key "4" is received.
        if (NetworkState.getNetworkType() == 2) {
            sendMsg("8",
                    "wifi");
        } else if (NetworkState.getNetworkType() == 1) {
            sendMsg("8",
                    "4g");
        } else {
            sendMsg("8",
                    "idle");
        }
    }


    static synchronized public void init() {
        // A connected client makes init a no-op. A client whose start failed is closed and
        // replaced, so calling init again is the way to retry.
        if(client!=null && connected) {
            CooperLog.info(logPrefix()+"init already connected");
            return;
        }
        if(client!=null) {
            client.close();
            client = null;
        }
        client = CooperClientFactory.create(ProxyConfig.getConfig());
        // Throwables from message handling are swallowed inside the listener, so one bad message
        // cannot propagate into the client.
        connected = client.start(new CooperClient.Listener() {
            @Override
            public void onMessage(String msg) {
                try {
                    onRawMsg(msg);
                } catch (Throwable e) {
                }
            }
        });
        CooperLog.info(logPrefix()+ "init:" + connected);
    }



    public static boolean isConnected() {
        return connected;
    }

    public static void sendGameStart(String ip, String port) {
        if (!connected) {
            return;
        }

        CooperLog.info(logPrefix()+"sendMsgWhenGameStart ip:" + ip
                + ",port:" + port);
        // Sends "7"/"1" first, then the endpoint as a JSON string under "4", and only then clears
        // the stats so the session starts from empty values.
        sendMsg("7", "1");
        JSONObject ipPortJsonObj = new JSONObject();
        try {
            ipPortJsonObj.put("IP", ip);
            ipPortJsonObj.put("port",
                    port);
            ipPortJsonObj.put("protocol",  "udp");
        } catch (Throwable e) {
        }
        sendMsg("4", ipPortJsonObj.toString());
        stats.reset();
    }

    public static void sendVivoCheck(String code) {
        if(!ProxyConfig.isTemperatureSwitchOn()) {
            CooperLog.info(logPrefix()+"getVivoTemperatureSwitch close");
            return;
        }
        if (!connected) {
            CooperLog.info(logPrefix()+"LocalSocket not init");
            return;
        }
        CooperLog.info(logPrefix()+"SendCheck code:" + code);
        // Goes through postSend, so the caller returns before the message is written and never
        // sees whether it went out.
        postSend("13", code);
    }

    public static void setTemperatureControlVersion(String version) {
        if(!ProxyConfig.isTemperatureSwitchOn()) {
            CooperLog.info(logPrefix()+"getVivoTemperatureSwitch close");
            return;
        }
        if (!connected) {
            CooperLog.info(logPrefix()+"LocalSocket not init");
            return;
        }
        CooperLog.info(logPrefix()+"SetTemperatureControlVersion version:" + version);
        postSend("9", version);
    }

    public static void sendJumpDiagnose(String jumpDelay) {
        if (!connected) {
            return;
        }
        CooperLog.info(logPrefix()+"sendMsgWhenJumpDiagnose jumpDelay:" + jumpDelay);
        sendMsg("2",
                jumpDelay);
        sendMsg("3", "1");

    }

    /**
     * Package-level entry that skips the connected check; sendMsg itself only requires a non-null
     * client.
     */
    static void send(String key, String value) {
        sendMsg(key, value);
    }

    private static void postSend(final String key, final String value) {
        // Hands the send to BackgroundExecutor, so the calling thread never waits on the class
        // lock or the socket write.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                send(key, value);
            }
        });
    }

    public synchronized static void setReporter(AccNormalReporter newReporter) {
        reporter = newReporter;
    }

    static private void notifyObservers(String key, String value) {
        // Every double quote is removed, not just the surrounding ones, before observers see the
        // key and value.
        String keyReplace = key.replaceAll("\"", "");
        String valueReplace = value.replaceAll("\"", "");
        ArrayList<VivoLocalSocketObserver> obCopy;
        synchronized (observers) {
            obCopy = new ArrayList<VivoLocalSocketObserver>(observers) ;
        }
        for (VivoLocalSocketObserver ob : obCopy) {
            // Registered observers run synchronously on the thread that delivered the message.
            // AppContext's observer and MnaJniWrapper are reached later, from the posted task.
            ob.OnResultNotify(keyReplace,valueReplace);
        }
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs rather than when it is posted, so disabling
                // AppContext in between drops the forward.
                if (AppContext.isEnabled()) {
                    String sendToUnity = "OnVivoLocalSocketNotify:"+keyReplace+"_"+valueReplace;
                    CooperLog.info(sendToUnity);
                    VivoLocalSocketObserver obUnity = AppContext.getObserver();
                    if (obUnity!=null) {
                        obUnity.OnResultNotify(keyReplace,valueReplace);
                    }
                    MnaJniWrapper.sendToUnity(sendToUnity);
                }
            }
        });
    }

    private static String extractBraces(String msg) {
        // Takes the text between the first '{' and the last '}'. For {"6":"41.5"} this yields
        // "6":"41.5". For "{}", "}{" or a message lacking either brace it yields an empty string.
        if(msg==null || !msg.contains("{") || !msg.contains("}")) return "";
        int head = msg.indexOf('{');
        int tail = msg.lastIndexOf('}');
        if(head<0 || head+1>=tail || tail>=msg.length()) return "";
        return msg.substring(head+1,tail);
    }

    public synchronized static AccNormalReporter getReporter() {
        return reporter;
    }

    public static void sendNetworkSwitch(int bindNetRet,
            int isNeedAutoVivoW2mSwitch) {
        if (!connected) {
            return;
        }
        CooperLog.info(logPrefix()+"sendMsgWhenNetworkSwitch bindNetRet:" + bindNetRet);
        // bindNetRet 1 sends "1" and 0 sends "3". Any other value sends "2" when the second
        // argument is 1, and "0" otherwise.
        if (bindNetRet == 1) {
            sendMsg("6",
                    "1");
        } else {
            if (bindNetRet == 0) {
                sendMsg("6",
                        "3");
            } else {
                if (isNeedAutoVivoW2mSwitch == 1) {
                    sendMsg("6",
                            "2");
                } else {
                    sendMsg("6",
                            "0");
                }
            }
        }
    }

    private static void handleSwitchMsg(String value) {
        CooperLog.info(logPrefix()+"handleRecvMsg VivoW2mSwitch:" + ProxyConfig.isVivoW2mSwitch());
        if (ProxyConfig.isVivoW2mSwitch()) {
            // Value "0" maps to 1, and every other value ("1" included) maps to 0. lastNetwork is
            // 1 only for network type 1. Example: value "1" while the type is 1 gives 0 against 1,
            // so a switch is requested; value "0" while the type is 1 matches, so "6"/"1" is
            // re-sent.
            int newNetwork = "0".equals(value) ? 1 : 0;
            newNetwork = "1".equals(value) ? 0 : newNetwork;
            int networkType = NetworkState.getNetworkType();
            int lastNetwork = networkType == 1 ? 1 : 0;
            if(newNetwork!=lastNetwork) {
                NetworkState.setNetworkSwitch(Integer.MAX_VALUE,true);
            } else {
                if(newNetwork!=0 && networkType ==1) {
                    sendMsg("6", "1");
                }
                // On a match with newNetwork 0, only network type 2 re-sends "6"/"3"; matches on
                // other types send nothing.
                if(newNetwork==0 && networkType ==2) {
                    sendMsg("6", "3");
                }
            }
        }
    }

    private static void recvMsg(String msg) {
        // Messages arriving after a failed start are dropped before any parsing.
        if (!connected) {
            CooperLog.info(logPrefix()+"recvMsg but connect failed");
            return;
        }
        String jsonMsg = extractBraces(msg);
        if(jsonMsg==null || jsonMsg.isEmpty()) {
            return;
        }
        // Splits at the first colon only, so the value part may itself contain colons.
        int pos = jsonMsg.indexOf(':');
        if(pos<0 || pos>=jsonMsg.length()) {
            CooperLog.info(logPrefix() + "recvMsg invalid format msg:" + msg);
            return;
        }
        // Example: "6":"41.5" becomes key 6 and value 41.5.
        String key = trimQuotes(jsonMsg.substring(0,pos));
        String value = trimQuotes(jsonMsg.substring(pos+1));
        CooperLog.info(logPrefix()+"recvMsg jsonMsg = [" + msg +"], key:" + key + " value:" + value);
        try {
            // Keys "0", "2" and "4" are consumed here and return without notifying observers. "6"
            // and "7" update the high and low stats. Those two and every other key fall through to
            // notifyObservers, even when parsing the temperature throws.
            if ("0".equals(key)) {
                handleSwitchMsg(value);
                return;
            } else if ("2".equals(key)) {
                handleDiagnose(value);
                return;
            } else if ("4".equals(key)) {
                sendNetworkStatus();
                return;
            } else {
                if ("6".equals(key)) {
                    double temperature = Double.parseDouble(value);
                    stats.recordHigh(temperature);
                } else if ("7".equals(key)) {
                    double temperature = Double.parseDouble(value);
                    stats.recordLow(temperature);
                }
            }
        } catch (Throwable e) {
            CooperLog.info(logPrefix()+"recvMsg parse error, msg:" + msg + ", exception:" + e);
        }
        notifyObservers(key, value);
    }

    public static void sendGameEnd() {
        if (!connected) {
            return;
        }
        CooperLog.info(logPrefix()+"sendMsgWhenGameEnd");
        sendMsg("7", "2");
        // Reporting needs a reporter set through setReporter; without one, only the "7"/"2"
        // message goes out.
        AccNormalReporter reporter = getReporter();
        if (reporter != null) {
            reporter.report(AccNormalReporter.ReportType.TE_FIRST, String.valueOf(Math.round(stats.firstTemp)));
            reporter.report(AccNormalReporter.ReportType.TE_END, String.valueOf(Math.round(stats.endTemp)));
            // Averages are rounded and joined with underscores. For example, 40.6, 38.2 and 41.5
            // give "41_38_42".
            String send_TE_AVG = Math.round(stats.avgA) + "_" +
                    Math.round(stats.avgB) + "_" +
                    Math.round(stats.avgC);
            String send_TE_1 = stats.maxA + "_" +
                    stats.maxB + "_" +
                    Math.round(stats.maxC);
            String send_TE_2 = stats.minA + "_" +
                    stats.minB + "_" +
                    Math.round(stats.minC);
            reporter.report(AccNormalReporter.ReportType.TE_AVG, send_TE_AVG);
            reporter.report(AccNormalReporter.ReportType.TE_1, send_TE_1);
            reporter.report(AccNormalReporter.ReportType.TE_2, send_TE_2);
        } else {
            CooperLog.info(logPrefix() + "sendMsgWhenGameEnd but AccNormalReporter is null");
        }
    }

    public static void setAppTemperatureLimit(int temperature) {
        if(!ProxyConfig.isTemperatureSwitchOn()) {
            CooperLog.info(logPrefix()+"getVivoTemperatureSwitch close");
            return;
        }
        if (!connected) {
            CooperLog.info(logPrefix()+"LocalSocket not init");
            return;
        }
        CooperLog.info(logPrefix()+"SetAppTemperatureLimit temperature:" + temperature);
        // The limit is stored in stats right away on the caller thread, while the message itself
        // is sent later by BackgroundExecutor.
        postSend("10", String.valueOf(temperature));
        stats.setLimit(temperature);
    }

    private static void handleDiagnose(String value) {
        AccNormalReporter accNormalReporter = getReporter();
        if (accNormalReporter != null) {
            // Removing underscores leaves the one after the timestamp as the only underscore in
            // the report. Semicolons become commas, and quoted braces and escaped quotes are
            // unwrapped so the text can be parsed as JSON below.
            String valueNew = value.replace("_","")
                    .replace(";", ",")
                    .replace("\"{","{")
                    .replace("}\"","}")
                    .replace("\\\"", "\"");
            accNormalReporter.report(AccNormalReporter.ReportType.VIVODIAGNOSE,
                    System.currentTimeMillis() + "_" + valueNew);
            try {
                CellInfoUtil.CellInfo cellInfo;
                CellInfoUtil.CellInfo lastCellInfo = CellInfoUtil.getLastCellInfo();
                // The value's TAC and cellId are used only when no cell info is saved or the saved
                // cellId is negative. Missing fields become -1 and are saved as they are, and text
                // that is not valid JSON is logged with nothing saved.
                if(lastCellInfo==null || lastCellInfo.lacCidMain.cellId<0) {
                    JSONObject jsonObject = new JSONObject(valueNew);
                    int tac = jsonObject.optInt("TAC", -1);
                    int cellId = jsonObject.optInt("cellId", -1);
                    cellInfo = new CellInfoUtil.CellInfo();
                    cellInfo.lacCidMain.tac = tac;
                    cellInfo.lacCidMain.cellId = cellId;
                    CooperLog.info(logPrefix() + "cellInfo LacCidMain:" + cellInfo.lacCidMain);
                    CellInfoUtil.saveCellInfo(cellInfo);
                } else {
                    cellInfo = lastCellInfo;
                    CooperLog.info(logPrefix() + "cellInfo last LacCidMain:" + cellInfo.lacCidMain);
                }
            } catch (Exception e) {
                CooperLog.info(logPrefix()+"failed, value:[" + valueNew +  "], exception:" + e);
            }

        } else {
            CooperLog.info(logPrefix()+"handleRecvMsg CooperDiagnose but AccNormalReporter is null, value:" + value);
        }

    }

    /**
     * Wraps the pair as a one-entry JSON object such as {"7":"2"}, sends it under the class lock
     * and logs the elapsed milliseconds. A null client or any send failure is silently ignored, so
     * callers never learn the outcome.
     */
    static synchronized private void sendMsg(String key, String value) {
        if(client != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(key, value);
                } catch (Throwable e) {
                }
                String jsonMsg= jsonObject.toString();
                long startTime = System.currentTimeMillis();
                CooperLog.info(logPrefix()+"sendMsg start, jsonMsg = [" + jsonMsg +"]");
                client.send(jsonMsg);
                long useTime = System.currentTimeMillis() - startTime;
                CooperLog.info(logPrefix()+"sendMsg end, jsonMsg = [" + jsonMsg +"], useTime:"+useTime);
            } catch (Throwable e) {}
        }
    }

    /**
     * 用来控制是否开启网络优化功能
     * @param isOpen 网络优化功能开关控制，true：打开，false：关闭
     * @param speedId 网络优化模式
     */
    public static void setNetworkOptimization(boolean isOpen, int speedId) {
        if(!ProxyConfig.isTemperatureSwitchOn()) {
            CooperLog.info(logPrefix()+"getVivoTemperatureSwitch close");
            return;
        }
        if (!connected) {
            CooperLog.info(logPrefix()+"LocalSocket not init");
            return;
        }

        String isOpenStr = isOpen ? "1" : "0";
        CooperLog.info(logPrefix()+"SetNetworkOptimizationStatus isOpen:" + isOpen + ", scene:" + speedId);
        // speedId 0 uses key "11" and 1 uses "12"; any other value is logged but sends nothing.
        if(speedId == 0) {
            postSend("11", isOpenStr);
        } else if (speedId == 1) {
            postSend("12", isOpenStr);
        }
    }
    static void onRawMsg(String msg) {
        recvMsg(msg);
    }

    private static String trimQuotes(String v) {
        if(v==null) return "";
        // Quotes are removed only when they sit at both ends of the untrimmed text; text shorter
        // than two characters is only trimmed.
        if(v.length()<2) return v.trim();
        if(v.startsWith("\"") && v.endsWith("\"")) return v.substring(1,v.length()-1).trim();
        return v.trim();
    }

    // Sends a check request and waits up to two seconds for the matching notification.
    public static CooperResult sendAndWait(final String key, final String value) {
        // Result codes: -10010 switch off, -10000 not connected, -10001 empty result after the
        // wait, -10003 interrupted, -10002 any other exception, and 0 with the received value.
        if(!ProxyConfig.isTemperatureSwitchOn()) {
            CooperLog.info(logPrefix()+"getVivoTemperatureSwitch close");
            return new CooperResult(-10010, key, value, "-1");
        }
        if(!CooperManager.connected) {
            CooperLog.info(logPrefix()+"LocalSocket not init");
            return new CooperResult(-10000, key, value, "-1");
        }
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            final String[] result = new String[]{""};
            VivoLocalSocketObserver tmpObserver = new VivoLocalSocketObserver() {
                @Override
                public void OnResultNotify(String key_tmp, String value_tmp) {
                    if (Objects.equals(key_tmp, value)) {
                        result[0] = value_tmp;
                        latch.countDown();
                    }
                }
            };
            // Registered before the request is sent, so a reply that arrives at once is not
            // missed.
            synchronized (observers) {
                observers.add(tmpObserver);
            }
            // Sent synchronously through sendMsg rather than postSend, so the wait starts only
            // after the write has been attempted.
            sendMsg("13", key);
            try {
                // The boolean from await is ignored; success is judged only by whether an observer
                // filled in a non-empty result.
                latch.await(2, TimeUnit.SECONDS);
                if (!TextUtils.isEmpty(result[0])) {
                    return  new CooperResult(0,key, value, result[0]);
                } else {
                    return new CooperResult(-10001,key,value,"-1");
                }
            } catch(InterruptedException e) {
                return new CooperResult(-10003,key,value,"-1");
            } finally {
                // Removing it in finally keeps the observer list from growing across calls,
                // whatever the outcome.
                synchronized (observers) {
                    observers.remove(tmpObserver);
                }
            }
        } catch (Exception e) {
            return new CooperResult(-10002,key,value,"-1");
        }

    }

}
