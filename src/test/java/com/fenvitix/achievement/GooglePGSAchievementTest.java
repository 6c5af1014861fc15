/*
 * Drives GooglePGSAchievement against PlayGames, which is reset before each test and given three
 * achievements with sign-in on. Each call reports on observer 2701 through the base class's
 * expect, with its own method id, 2701 to 2706. The tests then read the state back through
 * queryAchievementList. The cases cover unlocking, step counting, revealing, the cached and
 * reloaded lists, the achievements screen, argument and sign-in rejections, and failures reported
 * by the platform.
 */
package com.fenvitix.achievement;

import static com.google.android.gms.games.achievement.Achievement.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvitix.PluginTest;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.achievement.INTLAchievementResult;
import com.google.android.gms.games.PlayGames;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GooglePGSAchievementTest extends PluginTest {
    private final GooglePGSAchievement pgs = new GooglePGSAchievement();

    /**
     * JUnit runs the superclass's handIn first, so the activity is already set when the game is
     * defined.
     */
    @Before
    public void defineGame() {
        PlayGames.reset();
        // std is a revealed standard achievement, inc needs 5 steps, and hid is hidden with no
        // name.
        PlayGames.defineAchievement("std", "Standard", TYPE_STANDARD, STATE_REVEALED, 0);
        PlayGames.defineAchievement("inc", "Steps", TYPE_INCREMENTAL, STATE_REVEALED, 5);
        PlayGames.defineAchievement("hid", null, TYPE_STANDARD, STATE_HIDDEN, 0);
        PlayGames.setSignedIn(true);
    }

    /**
     * A success result on observer 2701 with code 0 that names the GooglePGS platform.
     */
    private INTLResult ok(int methodId) throws InterruptedException {
        INTLResult r = expect(2701, methodId, 0);
        assertEquals("GooglePGS", ((INTLAchievementResult) r).platform_);
        return r;
    }

    /** Lists the achievements and returns them by id, with is_stale under "stale". */
    private JSONObject query(String extraJson) throws Exception {
        // Uses sequence "s1" as expect requires. The reply's extra_json_ carries is_stale and the
        // achievements array.
        pgs.queryAchievementList(extraJson, "s1");
        JSONObject payload = new JSONObject(ok(2704).extra_json_);
        JSONObject byId = new JSONObject().put("stale", payload.getBoolean("is_stale"));
        JSONArray list = payload.getJSONArray("achievements");
        for (int i = 0; i < list.length(); i++) {
            byId.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        return byId;
    }

    @Test
    public void unlock() throws Exception {
        pgs.unlockAchievement("std", null, "s1");
        // Unlock succeeds with no extra payload.
        assertNull(ok(2701).extra_json_);
        assertEquals("UNLOCKED", query(null).getJSONObject("std").getString("state"));
    }

    @Test
    public void incrementReportsTheStepThatUnlocks() throws Exception {
        // 3 of 5 steps does not unlock, and 2 more reach 5, so only the second call reports
        // newly_unlocked true.
        pgs.incrementAchievement("inc", 3, null, "s1");
        assertEquals("{\"newly_unlocked\":false}", ok(2702).extra_json_);
        pgs.incrementAchievement("inc", 2, null, "s1");
        assertEquals("{\"newly_unlocked\":true}", ok(2702).extra_json_);
        assertEquals("UNLOCKED", query(null).getJSONObject("inc").getString("state"));
    }

    @Test
    public void setSteps() throws Exception {
        // setSteps sets an absolute count: 4 stays below 5, and 9 goes past the total and unlocks.
        pgs.setSteps("inc", 4, null, "s1");
        assertEquals("{\"newly_unlocked\":false}", ok(2705).extra_json_);
        assertEquals(4, query(null).getJSONObject("inc").getInt("current_steps"));
        pgs.setSteps("inc", 9, null, "s1");
        assertEquals("{\"newly_unlocked\":true}", ok(2705).extra_json_);
    }

    @Test
    public void reveal() throws Exception {
        // Revealing the hidden achievement turns it to REVEALED in the next list.
        pgs.revealAchievement("hid", null, "s1");
        ok(2706);
        assertEquals("REVEALED", query(null).getJSONObject("hid").getString("state"));
    }

    @Test
    public void queryList() throws Exception {
        JSONObject all = query("{\"force_reload\":false}");
        assertEquals(false, all.getBoolean("stale"));
        JSONObject std = all.getJSONObject("std");
        assertEquals("STANDARD/REVEALED/Standard", std.getString("type") + "/" + std.getString("state") + "/" + std.getString("name"));
        // A standard achievement carries no step or timestamp fields, and the hidden one omits the
        // null name.
        assertTrue(!std.has("current_steps") && !std.has("last_updated_timestamp"));
        JSONObject inc = all.getJSONObject("inc");
        assertEquals("INCREMENTAL/0/5", inc.getString("type") + "/" + inc.getInt("current_steps") + "/" + inc.getInt("total_steps"));
        JSONObject hid = all.getJSONObject("hid");
        assertTrue(hid.getString("state").equals("HIDDEN") && !hid.has("name"));

        // Unlocking directly on the client bypasses pgs. An empty extraJson then returns the
        // cached list, marked stale and still REVEALED.
        PlayGames.getAchievementsClient(activity).unlockImmediate("std");
        JSONObject cached = query("");
        assertTrue(cached.getBoolean("stale"));
        assertEquals("REVEALED", cached.getJSONObject("std").getString("state"));
        // force_reload true fetches anew, giving a fresh list with a positive update timestamp.
        JSONObject reloaded = query("{\"force_reload\":true}");
        assertEquals(false, reloaded.getBoolean("stale"));
        assertTrue(reloaded.getJSONObject("std").getLong("last_updated_timestamp") > 0);
    }

    @Test
    public void showUiStartsActivityForResult() throws Exception {
        pgs.showAchievementsUI(null, "s1");
        ok(2703);
        // The screen opens for a result with the view-achievements action and request code 9001.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS/9001", started.intent.getAction() + "/" + started.requestCode);
    }

    @Test
    public void rejectionsBeforeSignIn() throws Exception {
        PlayGames.setSignedIn(false);
        // Although sign-in is off, bad arguments give 11 rather than 10, so arguments are checked
        // first. The bad arguments are an empty or null id, a zero increment, an empty id, and
        // negative steps.
        pgs.unlockAchievement("", null, "s1");
        expect(2701, 2701, 11);
        pgs.revealAchievement(null, null, "s1");
        expect(2701, 2706, 11);
        pgs.incrementAchievement("inc", 0, null, "s1");
        expect(2701, 2702, 11);
        pgs.setSteps("", 1, null, "s1");
        expect(2701, 2705, 11);
        pgs.setSteps("inc", -1, null, "s1");
        expect(2701, 2705, 11);

        // A valid call while signed out gives 10 with the platform's message.
        pgs.unlockAchievement("std", null, "s1");
        assertEquals("PGS is not authenticated", expect(2701, 2701, 10).third_msg_);
        // With no activity, the list query gives 17.
        INTLSDK.setActivity(null);
        pgs.queryAchievementList(null, "s1");
        expect(2701, 2704, 17);
    }

    @Test
    public void failedTaskIsMapped() throws Exception {
        // A failed platform task comes back as 11, with the platform's status code and name in
        // third_code_ and third_msg_.
        pgs.unlockAchievement("nope", null, "s1");
        INTLResult r = expect(2701, 2701, 11);
        assertEquals("26561/ACHIEVEMENT_UNKNOWN", r.third_code_ + "/" + r.third_msg_);
        // Incrementing a standard achievement fails with its own status code.
        pgs.incrementAchievement("std", 1, null, "s1");
        assertEquals(26562, expect(2701, 2702, 11).third_code_);
    }
}
