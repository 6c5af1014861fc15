package com.tencent.matrix.trace.tracer;

import static android.app.ApplicationExitInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import java.io.ByteArrayInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class ExitReasonLoggerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String exit(int reason, byte[] trace, boolean stack) {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder().setReason(reason).setStatus(11).setDescription("gone")
                        .setTraceInputStream(new ByteArrayInputStream(trace)).build());
        return ExitReasonLogger.logLastExitReason(app, stack);
    }

    @Test
    public void reportsLastExit() {
        assertEquals("未找到历史退出记录。", ExitReasonLogger.logLastExitReason(app, true));
        String log = exit(REASON_ANR, "at a\u0001b\tc\n".getBytes(), true);
        assertTrue(log, log.contains("description: gone\n") && log.contains("[REASON_ANR]"));
        assertTrue(log, log.contains("stack: at a.b\tc\n\n"));
        log = exit(REASON_SIGNALED, "x".getBytes(), false);
        assertTrue(log, log.contains("signal status: 11\n") && log.contains("stack: [Skipped by parameter]"));
    }

    @Test
    public void otherReasonsAndTraceLimits() {
        String log = exit(REASON_DEPENDENCY_DIED, new byte[0], true);
        assertTrue(log, log.contains("(Code: " + REASON_DEPENDENCY_DIED + ")") && !log.contains("stack:"));
        log = exit(REASON_CRASH, new byte[100_000], true);
        assertTrue(log.contains("[REASON_CRASH]") && log.contains("stack: " + ".".repeat(32 * 1024) + "\n"));
    }
}
