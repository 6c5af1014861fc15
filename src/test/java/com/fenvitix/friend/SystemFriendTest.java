/*
 * Checks that SystemFriend shares through the Android system chooser. Each test goes through
 * share, which runs the call, checks the reported codes and returns the chooser Intent that the
 * shadowed activity started. sent then takes out the inner ACTION_SEND Intent. The cases cover
 * plain text, text joined with a link, an image handed out through a content URI, an extra_json_
 * filter that either limits the offered apps or hides them, and the codes returned for bad input,
 * unsupported calls and a missing activity.
 */
package com.fenvitix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

import com.fenvitix.PluginTest;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SystemFriendTest extends PluginTest {

    /** Shares req through the system sheet, checks the result and returns the chooser started. */
    private Intent share(INTLFriendReqInfo req) throws Exception {
        new SystemFriend("s1").share(params(), req);
        // A successful share reports 201, 201 and a last code of 0; the errors test shows the
        // other last codes.
        expect(201, 201, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Every chooser must carry the chosen-component sender extra, so the helper checks it once
        // for all tests.
        assertNotNull(chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER));
        return chooser;
    }

    private static Intent sent(Intent chooser) {
        // The chooser's EXTRA_INTENT is the ACTION_SEND Intent the picked app receives.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesText() throws Exception {
        Intent send = sent(share(req(10000, "hi", "http://x")));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesTextAndLink() throws Exception {
        // Type 10001 joins the text and the link with a newline, while type 10000 in sharesText
        // sends the text alone.
        assertEquals("hi\nhttp://x", sent(share(req(10001, "hi", "http://x"))).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesImageThroughFileProvider() throws Exception {
        File png = new File(activity.getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        INTLFriendReqInfo req = req(10002, "hi", "http://x");
        req.image_path_ = png.getPath();
        Intent send = sent(share(req));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the scheme and authority are compared, so any path inside the provider passes.
        assertEquals("content://com.fenvitix.game.system.provider", uri.getScheme() + "://" + uri.getAuthority());
        assertEquals("image/*", send.getType());
        assertEquals("hi\nhttp://x", send.getStringExtra(Intent.EXTRA_TEXT));
        // The share leaves a non-empty copy at system_share/image.jpg in the cache dir, and that
        // copy is what gets checked.
        assertTrue(new File(activity.getCacheDir(), "system_share/image.jpg").length() > 0);
    }

    /** Three share targets; the pad lists com.a by package and com.b by a part of its class name. */
    private Intent shareWithPad(int rule) throws Exception {
        for (String pkg : new String[] {"com.a/Main", "com.b/ShareActivity", "com.c/Post"}) {
            String[] p = pkg.split("/");
            // Each target handles ACTION_SEND text/plain with class package.Class; com.b's class
            // is com.b.ShareActivity, so the SHARE entry matches it only if letter case is
            // ignored.
            target(p[0], p[0] + "." + p[1], Intent.ACTION_SEND, "text/plain");
        }
        INTLFriendReqInfo req = req(10000, "hi", "");
        // The link is empty, so each offered Intent carries the text alone.
        req.extra_json_ = "{\"rule\":" + rule + ",\"match\":[\"com.a\"],\"contains\":[\"SHARE\"]}";
        return share(req);
    }

    private static final Set<ComponentName> LISTED = new HashSet<>(Arrays.asList(
            new ComponentName("com.a", "com.a.Main"), new ComponentName("com.b", "com.b.ShareActivity")));

    @Test
    public void padRule2OffersOnlyListedApps() throws Exception {
        Intent chooser = shareWithPad(2);
        Set<ComponentName> offered = new HashSet<>();
        // Under rule 2 the send Intent itself names one listed app and the others arrive as
        // EXTRA_INITIAL_INTENTS; the union must equal LISTED, so com.c is offered nowhere.
        offered.add(sent(chooser).getComponent());
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            Intent i = (Intent) p;
            offered.add(i.getComponent());
            assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals(LISTED, offered);
    }

    @Test
    public void padRule1HidesListedApps() throws Exception {
        Intent chooser = shareWithPad(1);
        // Under rule 1 the send Intent names no component, and exactly the listed apps are passed
        // in EXTRA_EXCLUDE_COMPONENTS.
        assertNull(sent(chooser).getComponent());
        assertEquals(LISTED, new HashSet<>(Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS))));
    }

    @Test
    public void errors() throws Exception {
        SystemFriend friend = new SystemFriend("s1");
        // An empty text with a link gives 11, and share type 9 gives 7; sendMessage and
        // queryFriends also give 7, each with its own second code.
        friend.share(params(), req(10000, "", "http://x"));
        expect(201, 201, 11);
        friend.share(params(), req(9, "hi", ""));
        expect(201, 201, 7);
        friend.sendMessage(params(), req(10000, "hi", ""));
        expect(201, 201, 7);
        friend.queryFriends(params(), 201, 204, false);
        expect(201, 204, 7);
        // With no activity set, the call reports -1, the returned value's third_code_ is also -1,
        // and nothing is started.
        INTLSDK.setActivity(null);
        friend.share(params(), req(10000, "hi", ""));
        assertEquals(-1, expect(201, 201, -1).third_code_);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
