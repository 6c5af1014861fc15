/*
 * Drives CooperManager against a VendorSocketPeer listening on a shadowed local socket, whose name
 * comes from the proxy_cooperSocketName config. Messages are one-pair JSON objects built by m.
 * Outgoing ones are read from the peer with next, and values CooperManager passes on arrive in
 * notes through the listener given to AppContext.init. Because CooperManager state is static,
 * setUp records the first failed start once, then re-inits before each test and clears the peer's
 * backlog, so next sees only the current test's messages. status acts as a barrier for effects
 * that send nothing back.
 */
package com.melvatia.sdk;

import static com.melvatia.sdk.base.report.AccNormalReporter.ReportType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LocalSocketAddress;
import android.net.NetworkInfo;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.report.AccNormalReporter;
import com.melvatia.sdk.base.utils.CellInfoUtil;
import com.melvatia.sdk.peer.VendorSocketPeer;
import com.melvatia.sdk.shadows.ShadowLocalSocket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class CooperManagerTest {
    // CooperManager's state is static and lasts the run: the peer starts once, after a first
    // init that finds no peer (and a sendAndWait made then)
    static VendorSocketPeer peer;
    static int firstStart;
    final BlockingQueue<String> notes = new LinkedBlockingQueue<>();
    final AccNormalReporter reporter = new AccNormalReporter();
    Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The listener records each passed-on value as "key=value", the form the note checks
        // compare against.
        AppContext.init(ctx, true, (k, v) -> notes.add(k + "=" + v));
        sw(1);
        // Both switches and the socket name are written before init, so init reads them.
        ConfigStore.writeIntConfig(ctx, "proxy_vivoW2mSwitch", 1);
        ConfigStore.writeStringConfig(ctx, "proxy_cooperSocketName", "cooper");
        CooperManager.setReporter(reporter);
        if (peer == null) {
            CooperManager.init();
            firstStart = CooperManager.isConnected() ? 0 : CooperManager.sendAndWait("k", "r").code;
            peer = new VendorSocketPeer(ShadowLocalSocket.pathOf(new LocalSocketAddress("cooper")));
        }
        // The second init finds the peer listening; initRetriesFailedStart checks that this gives
        // one connection over the whole run.
        CooperManager.init();
        // Clearing drops messages left from earlier tests, which would otherwise be read first by
        // next.
        peer.received.clear();
    }

    void sw(int on) {
        ConfigStore.writeIntConfig(ctx, "proxy_temperatureSwitch", on);
    }

    void net(int type) {
        // A negative type sets no active network, which key4AnswersNetworkStatus reports as idle.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    String next() throws Exception {
        return peer.next();
    }

    String note() throws Exception {
        // poll waits up to 5 s and returns null on timeout, so a value that never arrives fails as
        // a null mismatch, not a hang.
        return notes.poll(5, TimeUnit.SECONDS);
    }

    // a key 4 from the peer is answered under 8 once every earlier message is handled
    String status() throws Exception {
        peer.send("{\"4\":\"\"}");
        return next();
    }

    static String m(String k, String v) {
        return "{\"" + k + "\":\"" + v + "\"}";
    }

    @Test
    public void initRetriesFailedStart() {
        assertEquals(-10000, firstStart);
        assertTrue(CooperManager.isConnected());
        CooperManager.init();
        // init on a connected manager does not open a second connection.
        assertEquals(1, peer.connections());
    }

    @Test
    public void sendGameStartSendsStartThenAddress() throws Exception {
        CooperManager.sendGameStart("127.0.0.1", "7000");
        // Key 7 with 1 comes first, then key 4, whose value is a nested JSON string carrying IP,
        // port and protocol udp.
        assertEquals(m("7", "1"), next());
        JSONObject a = new JSONObject(new JSONObject(next()).getString("4"));
        assertEquals("127.0.0.1 7000 udp", a.get("IP") + " " + a.get("port") + " " + a.get("protocol"));
    }

    @Test
    public void sendGameEndReportsTemperatures() throws Exception {
        // The 99 reading comes before sendGameStart and does not appear in any report below.
        peer.send(m("6", "99"));
        assertEquals("6=99", note());
        CooperManager.sendGameStart("h", "1");
        CooperManager.setAppTemperatureLimit(45);
        CooperManager.setAppTemperatureLimit(40);
        peer.send(m("6", "41.5"));
        peer.send(m("6", "43.6"));
        peer.send(m("7", "30.2"));
        // The four messages drained are the start's two and the two limit updates, which leaves
        // only sendGameEnd's message for the next read.
        for (int i = 0; i < 4; i++) {
            next();
        }
        // The first two notes are the 6 readings 41.5 and 43.6.
        note();
        note();
        assertEquals("7=30.2", note());
        CooperManager.sendGameEnd();
        assertEquals(m("7", "2"), next());
        // TE_1 and TE_2 each pair one 6 reading with the 7 reading 30.2 and one of the two limits
        // set, 45 and 40.
        assertEquals("42 30 43_30_43 43.6_30.2_45 41.5_30.2_40", reporter.getReport(TE_FIRST) + " " + reporter.getReport(TE_END)
                + " " + reporter.getReport(TE_AVG) + " " + reporter.getReport(TE_1) + " " + reporter.getReport(TE_2));
    }

    @Test
    public void sendJumpDiagnoseSendsDelayThenFlag() throws Exception {
        CooperManager.sendJumpDiagnose("35");
        // The delay goes under key 2, then the flag 1 under key 3.
        assertEquals(m("2", "35"), next());
        assertEquals(m("3", "1"), next());
    }

    @Test
    public void sendNetworkSwitchSendsEachReplyCode() throws Exception {
        CooperManager.sendNetworkSwitch(1, 0);
        CooperManager.sendNetworkSwitch(0, 1);
        CooperManager.sendNetworkSwitch(5, 1);
        CooperManager.sendNetworkSwitch(5, 0);
        // Splitting "1320" on "" gives the single codes 1, 3, 2 and 0, one for each call above in
        // order: (1,0), (0,1), (5,1), (5,0).
        for (String code : "1320".split("")) {
            assertEquals(m("6", code), next());
        }
    }

    @Test
    public void sendVivoCheckOnlyWithSwitchOn() throws Exception {
        sw(0);
        // With the switch off nothing is sent, so the first message read must be c1's.
        CooperManager.sendVivoCheck("off");
        sw(1);
        CooperManager.sendVivoCheck("c1");
        assertEquals(m("13", "c1"), next());
    }

    @Test
    public void setTemperatureControlVersionSendsIt() throws Exception {
        CooperManager.setTemperatureControlVersion("v2");
        assertEquals(m("9", "v2"), next());
    }

    @Test
    public void setAppTemperatureLimitSendsIt() throws Exception {
        CooperManager.setAppTemperatureLimit(45);
        assertEquals(m("10", "45"), next());
    }

    @Test
    public void setNetworkOptimizationByScene() throws Exception {
        CooperManager.setNetworkOptimization(true, 7);
        CooperManager.setNetworkOptimization(true, 0);
        // Only one 11 message is read after the two calls.
        assertEquals(m("11", "1"), next());
        CooperManager.setNetworkOptimization(false, 1);
        assertEquals(m("12", "0"), next());
    }

    @Test
    public void sendAndWaitReplyTimeoutAndSwitchOff() {
        // The peer answers a 13 k message with r=42 and a 13 q message with q=7.
        peer.reply(m("13", "k"), m("r", "42"));
        peer.reply(m("13", "q"), m("q", "7"));
        CooperResult ok = CooperManager.sendAndWait("k", "r");
        assertEquals(0 + " 42", ok.code + " " + ok.result);
        // a reply under the key sent, not the one awaited, is no answer
        CooperResult late = CooperManager.sendAndWait("q", "r");
        // The wait ends with code -10001 and result -1.
        assertEquals(-10001 + " -1", late.code + " " + late.result);
        sw(0);
        // With the temperature switch off, sendAndWait returns -10010.
        assertEquals(-10010, CooperManager.sendAndWait("k", "r").code);
    }

    @Test
    public void key0AsksSwitchOrReannouncesBinding() throws Exception {
        NetworkState.needSwitch = false;
        net(ConnectivityManager.TYPE_MOBILE);
        peer.send(m("0", "1"));
        // On mobile, 0=1 answers 6=1 and 0=0 sends nothing, so the next read after the Wi-Fi
        // switch is 0=1's 6=3.
        peer.send(m("0", "0"));
        assertEquals(m("6", "1"), next());
        assertTrue(NetworkState.needSwitch);
        // The switch request is kept open with switchDelay at Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, NetworkState.switchDelay);
        net(ConnectivityManager.TYPE_WIFI);
        peer.send(m("0", "1"));
        assertEquals(m("6", "3"), next());
    }

    @Test
    public void key2ReportsDiagnoseAndSavesCell() throws Exception {
        CellInfoUtil.saveCellInfo(null);
        // A value that is not JSON is reported as "<digits>_nojson" and saves no cell.
        peer.send(m("2", "no_json"));
        status();
        assertTrue(reporter.getReport(VIVODIAGNOSE).matches("\\d+_nojson"));
        assertNull(CellInfoUtil.getLastCellInfo());
        peer.send(new JSONObject().put("2", "{\"TAC\":5,\"cellId\":7,\"n\":\"a_b;c\"}").toString());
        status();
        // In the reported JSON, underscores are stripped and semicolons become commas: "a_b;c" is
        // reported as "ab,c".
        assertTrue(reporter.getReport(VIVODIAGNOSE).matches("\\d+_\\{\"TAC\":5,\"cellId\":7,\"n\":\"ab,c\"}"));
        peer.send(new JSONObject().put("2", "{\"TAC\":8,\"cellId\":9}").toString());
        status();
        // The later diagnose with TAC 8 and cell 9 does not replace the saved cell, which stays
        // 5_7.
        assertEquals("5_7", CellInfoUtil.getLastCellInfo().lacCidMain.toString());
    }

    @Test
    public void key4AnswersNetworkStatus() throws Exception {
        net(ConnectivityManager.TYPE_MOBILE);
        // With the shadow's mobile network the status reads "4g", with Wi-Fi "wifi", and with no
        // active network "idle".
        assertEquals(m("8", "4g"), status());
        net(ConnectivityManager.TYPE_WIFI);
        assertEquals(m("8", "wifi"), status());
        net(-1);
        assertEquals(m("8", "idle"), status());
    }

    @Test
    public void otherKeysReachObservers() throws Exception {
        // lines without a pair are dropped; 0, 2 and 4 are consumed; 6 and 7 are recorded (a
        // non-number only logged) and passed on
        peer.send("junk");
        peer.send("{}");
        for (String[] kv : new String[][]{{"4", ""}, {"0", "0"}, {"6", "41.5"}, {"7", "hot"}, {"15", "a:b"}}) {
            peer.send(m(kv[0], kv[1]));
        }
        // 4 and 0 produce no note, so the first three notes are the 6, 7 and 15 values in the
        // order sent.
        assertEquals("6=41.5 7=hot 15=a:b", note() + " " + note() + " " + note());
        // Key 6 is also forwarded to MnaJniWrapper as "OnVivoLocalSocketNotify:6_41.5".
        assertTrue(MnaJniWrapper.unityMessages.contains("OnVivoLocalSocketNotify:6_41.5"));
        // "hot" is not a number, so it is logged as a parse error on CooperLog, yet it still
        // appears as a note above.
        assertTrue(ShadowLog.getLogsForTag("CooperLog").stream().anyMatch(l -> l.msg.contains("parse error, msg:" + m("7", "hot"))));
    }
}
