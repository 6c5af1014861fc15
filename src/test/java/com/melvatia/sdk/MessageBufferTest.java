/*
 * Checks that MessageBuffer drops null and empty entries, ignores adds once closed is set, and
 * that reset empties its three lists so later adds are kept again.
 */
package com.melvatia.sdk;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageBufferTest {
    @Test
    public void addsDropsEmptyAndResets() {
        MessageBuffer b = new MessageBuffer();
        b.addUrl("u");
        // A null URL is dropped, so the list holds only "u".
        b.addUrl(null);
        b.addError("e");
        // An empty event is dropped just like null.
        b.addEvent("");
        b.addEvent("v");
        assertEquals(Arrays.asList("u"), b.getUrls());
        assertEquals(Arrays.asList("e"), b.getErrors());
        assertEquals(Arrays.asList("v"), b.getEvents());
        // With closed set directly, the late error is not stored and the count stays at 1.
        b.closed = true;
        b.addError("late");
        assertEquals(1, b.getErrors().size());
        b.reset();
        assertTrue(b.getUrls().isEmpty() && b.getErrors().isEmpty() && b.getEvents().isEmpty());
        b.addEvent("w");
        assertEquals(Arrays.asList("w"), b.getEvents());
    }
}
