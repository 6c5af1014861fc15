/*
 * Round-trips int, long and string values through ConfigStore and checks when the default comes
 * back instead. That happens for a missing or removed key and for a key that holds another type.
 * With a null Context, writes and removes do nothing and every read returns its default.
 */
package com.melvatia.sdk;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    @Test
    public void writesAndReads() {
        Context c = RuntimeEnvironment.getApplication();
        ConfigStore.writeIntConfig(c, "i", 3);
        // 1L << 40 does not fit in an int, so this checks that longs keep their full width.
        ConfigStore.writeLongConfig(c, "l", 1L << 40);
        ConfigStore.writeStringConfig(c, "s", "v");
        // Writing an empty string with writeStringIfNotEmpty leaves the earlier "v" in place.
        ConfigStore.writeStringIfNotEmpty(c, "s", "");
        assertEquals(3, ConfigStore.readIntConfig(c, "i", 0));
        assertEquals(1L << 40, ConfigStore.readLongConfig(c, "l", 0));
        assertEquals("v", ConfigStore.readStringConfig(c, "s", null));
        // Key "s" holds a string, so an int read returns the default 7.
        assertEquals(7, ConfigStore.readIntConfig(c, "s", 7));
        ConfigStore.writeStringConfig(c, "p", ",x");
        // The stored ",x" has an empty first piece, so index 0 falls back to the default's piece
        // "a", and index 1 gives "x". Index 5 is past the pieces of both strings and gives "".
        assertEquals("a", ConfigStore.readSplitStringConfig(c, "p", "a,b", 0, ","));
        assertEquals("x", ConfigStore.readSplitStringConfig(c, "p", "a,b", 1, ","));
        assertEquals("", ConfigStore.readSplitStringConfig(c, "p", "a,b", 5, ","));
        ConfigStore.removeConfig(c, "i");
        assertEquals(9, ConfigStore.readIntConfig(c, "i", 9));
    }

    @Test
    public void nullContextGivesDefaults() {
        ConfigStore.writeIntConfig(null, "i", 1);
        ConfigStore.removeConfig(null, "i");
        assertEquals(4, ConfigStore.readIntConfig(null, "i", 4));
        assertEquals("d", ConfigStore.readStringConfig(null, "s", "d"));
        // With a null Context the split read goes straight to the default, and its piece at index
        // 1 is "b".
        assertEquals("b", ConfigStore.readSplitStringConfig(null, "p", "a,b", 1, ","));
    }
}
