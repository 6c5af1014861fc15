/*
 * Checks that readTouchExceptions lists the DropBox entries tagged touch_exception that are newer
 * than the given time, each as time_text on its own line under a header, and that a null context
 * gives an empty string.
 */
package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.DropBoxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchExceptionReaderTest {
    @Test
    public void readsEntriesAfterTime() {
        Application app = RuntimeEnvironment.getApplication();
        DropBoxManager db = app.getSystemService(DropBoxManager.class);
        shadowOf(db).addData("touch_exception", 100, "first".getBytes());
        // This entry falls inside the time range but carries another tag, so it is left out.
        shadowOf(db).addData("other", 150, "x".getBytes());
        shadowOf(db).addData("touch_exception", 200, "second".getBytes());
        assertEquals("------------TOUCH_EXCEPTION------------\n100_first\n200_second\n",
                TouchExceptionReader.readTouchExceptions(app, 50));
        assertEquals("", TouchExceptionReader.readTouchExceptions(null, 0));
    }
}
