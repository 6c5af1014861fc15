/*
 * Tests FDTracer. dumpFdDetails writes a report to a file, and saveToFile returns the absolute
 * path, or null when the path can't be written. getProcessFDLimit follows the process's soft
 * open-file limit, and getFDLimit follows the system-wide file-max. startFdMonitor logs once per
 * 30-second interval on the main looper.
 */
package com.tencent.matrix.trace.tracer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.management.UnixOperatingSystemMXBean;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FDTracerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dumpsAndSavesReport() throws Exception {
        File out = new File(tmp.getRoot(), "fd.txt");
        FDTracer.dumpFdDetails(out.getPath());
        // The dump completes asynchronously, so the test polls up to 100 times at 100 ms, about
        // ten seconds, until the FDTracer log reports the save.
        for (int i = 0; i < 100 && !ShadowLog.getLogsForTag("FDTracer").toString().contains("Report saved"); i++) Thread.sleep(100);
        String report = Files.readString(out.toPath());
        assertTrue(report, report.startsWith("====== FD DUMP ======\n") && report.contains("\nFD 0 "));
        assertEquals(out.getAbsolutePath(), FDTracer.saveToFile("b", out.getPath()));
        assertEquals("b", Files.readString(out.toPath()));
        // A path beneath a regular file can't be created, so the save returns null.
        assertNull(FDTracer.saveToFile("c", new File(out, "no/such").getPath()));
    }

    @Test
    public void readsLimits() throws Exception {
        // the JVM raises its soft limit to the hard one; below it, the soft limit is the one given
        long soft = ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getMaxFileDescriptorCount();
        assertEquals(soft, FDTracer.getProcessFDLimit());
        String pid = String.valueOf(ProcessHandle.current().pid());
        // prlimit with an empty hard part lowers only the soft limit, by one; the finally block
        // puts it back so later tests see the original limit.
        assertEquals(0, new ProcessBuilder("prlimit", "--pid", pid, "--nofile=" + (soft - 1) + ":").start().waitFor());
        try {
            assertEquals(soft - 1, FDTracer.getProcessFDLimit());
        } finally {
            new ProcessBuilder("prlimit", "--pid", pid, "--nofile=" + soft + ":").start().waitFor();
        }
        // A file-max above Integer.MAX_VALUE doesn't fit an int, and getFDLimit returns 1024 in
        // that case.
        long max = Long.parseLong(Files.readAllLines(Path.of("/proc/sys/fs/file-max")).get(0).trim());
        assertEquals(max > Integer.MAX_VALUE ? 1024 : max, FDTracer.getFDLimit());
    }

    @Test
    public void monitorChecksEachInterval() {
        FDTracer.startFdMonitor(new File(tmp.getRoot(), "m.txt").getPath());
        for (int i = 0; i < 3; i++) {
            // Clearing the log each round keeps one round's output from satisfying the next
            // round's check.
            ShadowLog.clear();
            // Idling 29 seconds produces no log and one more second does, so each check lands on a
            // 30-second boundary, three rounds in a row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertTrue(ShadowLog.getLogsForTag("FDTracer").isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(ShadowLog.getLogsForTag("FDTracer").isEmpty());
        }
    }
}
