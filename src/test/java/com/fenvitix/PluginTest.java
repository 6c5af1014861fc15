/*
 * Base for plugin tests under Robolectric. Before each test it builds a set-up activity, gives it
 * to INTLSDK, and registers observers 201, 202 and 2701 that record each result with its sequence
 * id. expect then drains the main looper until a result arrives and checks it. params and req
 * build request objects, and target registers a fake app that an implicit intent can resolve to.
 */
package com.fenvitix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.tools.IT;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The game's side: its activity handed in and observers 201, 202 and 2701 registered. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    protected Activity activity;
    /**
     * Each entry is observer id and sequence id, for example "2701/s1". It is index-aligned with
     * results.
     */
    private final List<String> got = new ArrayList<>();
    private final List<INTLResult> results = new ArrayList<>();

    @Before
    public void handIn() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        INTLSDK.setActivity(activity);
        for (int id : new int[] {201, 202, 2701}) {
            // The lambda captures this iteration's id, so each observer records its own number.
            IT.setObserver(id, (r, seq) -> {
                got.add(id + "/" + seq);
                results.add(r);
            });
        }
    }

    /** Waits for the one result sent since the last call and checks where it went and its codes. */
    protected INTLResult expect(int observerId, int methodId, int retCode) throws InterruptedException {
        // Up to 500 rounds of idling the main looper with 10 ms sleeps, about 5 seconds, allow for
        // results posted from other threads.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (got.isEmpty()) {
                Thread.sleep(10);
            }
        }
        // Exactly one delivery, to the expected observer with sequence s1. A second result or a
        // wrong observer fails here.
        assertEquals(List.of(observerId + "/s1"), got);
        INTLResult r = results.remove(0);
        // Cleared so that the next expect sees only results sent after this one.
        got.clear();
        assertEquals(methodId + "/" + retCode, r.method_id_ + "/" + r.ret_code_);
        return r;
    }

    protected static INTLBaseParams params() {
        INTLBaseParams p = new INTLBaseParams();
        // Matches the "s1" that expect checks for.
        p.seq_id_ = "s1";
        p.method_id_ = 201;
        return p;
    }

    protected static INTLFriendReqInfo req(int type, String description, String link) {
        INTLFriendReqInfo r = new INTLFriendReqInfo();
        r.type_ = type;
        r.description_ = description;
        r.link_ = link;
        return r;
    }

    /** Makes pkg/cls an app that answers action with the given MIME type, or with scheme when it has no slash. */
    protected ComponentName target(String pkg, String cls, String action, String typeOrScheme) {
        ComponentName cn = new ComponentName(pkg, cls);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cn);
        // A slash means a MIME type, set by IntentFilter.create. Otherwise the filter gets a data
        // scheme instead.
        IntentFilter f = typeOrScheme.contains("/") ? IntentFilter.create(action, typeOrScheme) : new IntentFilter(action);
        if (!typeOrScheme.contains("/")) {
            f.addDataScheme(typeOrScheme);
        }
        // Implicit intents passed to startActivity only resolve to activities whose filter has the
        // DEFAULT category.
        f.addCategory("android.intent.category.DEFAULT");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cn, f);
        return cn;
    }
}
