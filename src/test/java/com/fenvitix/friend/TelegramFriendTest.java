/*
 * Checks that TelegramFriend opens an ACTION_VIEW Intent on a t.me share URL. The Intent names the
 * org.telegram.messenger package when that app resolves, and names no package when only another
 * https handler does. The errors test registers no handler, so a valid share fails with 3 and
 * starts nothing.
 */
package com.fenvitix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvitix.PluginTest;

import org.junit.Before;
import org.junit.Test;

public class TelegramFriendTest extends PluginTest {
    private TelegramFriend friend;

    @Before
    public void launchesOnlyResolvableActivities() {
        // With checkActivities on, starting an Intent that nothing resolves throws instead of
        // being recorded, which is what makes the no-handler case fail.
        shadowOf(activity.getApplication()).checkActivities(true);
        friend = new TelegramFriend("s1");
    }

    private Intent started() {
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i;
    }

    @Test
    public void sharesAndSendsThroughTelegram() throws Exception {
        target("org.telegram.messenger", "org.telegram.ui.LaunchActivity", Intent.ACTION_VIEW, "https");
        friend.share(params(), req(10001, "hi there", "http://x/?a=1"));
        expect(201, 201, 0);
        Intent i = started();
        assertEquals("org.telegram.messenger", i.getPackage());
        // Both parameters are percent-encoded, with a space as %20, and url comes before text.
        assertEquals("https://t.me/share/url?url=http%3A%2F%2Fx%2F%3Fa%3D1&text=hi%20there", i.getDataString());
        friend.sendMessage(params(), req(10000, "hi", ""));
        expect(201, 202, 0);
        // When only the text is given, the url parameter is left out; when only the link is given,
        // the text parameter is left out.
        assertEquals("https://t.me/share/url?text=hi", started().getDataString());
        friend.sendMessage(params(), req(10000, "", "http://x"));
        expect(201, 202, 0);
        assertEquals("https://t.me/share/url?url=http%3A%2F%2Fx", started().getDataString());
    }

    @Test
    public void fallsBackToAnyHandlerWithoutTelegram() throws Exception {
        target("com.browser", "com.browser.Main", Intent.ACTION_VIEW, "https");
        friend.share(params(), req(10000, "hi", ""));
        expect(201, 201, 0);
        Intent i = started();
        // Only the browser resolves the URL, so no package is set and any handler may open it.
        assertNull(i.getPackage());
        assertEquals("https://t.me/share/url?text=hi", i.getDataString());
    }

    @Test
    public void errors() throws Exception {
        // Empty text and link give 11 from both calls; type 10002 gives 7.
        friend.share(params(), req(10001, "", ""));
        expect(201, 201, 11);
        friend.sendMessage(params(), req(10000, "", ""));
        expect(201, 202, 11);
        friend.share(params(), req(10002, "hi", ""));
        expect(201, 201, 7);
        friend.sendMessage(params(), req(10002, "hi", ""));
        expect(201, 202, 7);
        friend.queryFriends(params(), 201, 204, false);
        expect(201, 204, 7);
        // No handler is registered in this test, so a share that is otherwise valid ends with 3.
        friend.share(params(), req(10000, "hi", ""));
        expect(201, 201, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
