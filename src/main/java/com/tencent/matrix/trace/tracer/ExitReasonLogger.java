/*
 * Reads the most recent recorded exit of this app's process and turns it into a readable report.
 * The system exposes these records only from Android 11. logLastExitReason fetches a single
 * ApplicationExitInfo and hands it to parseExitInfo. parseExitInfo formats the time and
 * description and maps the reason code to a label. When asked, it also appends the saved trace,
 * which readTraceStream reads with a size cap and with control characters masked. Unsupported
 * versions and missing records yield a message string instead of an exception, so callers always
 * get text back.
 */
package com.tencent.matrix.trace.tracer;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExitReasonLogger {
    private static final String TAG = "ExitReasonLogger";

    public static String logLastExitReason(Context context,boolean stack) {
        // getHistoricalProcessExitReasons exists only from API level R, so older devices return a
        // fixed message without touching ActivityManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.i(TAG,"None");
            return "当前系统版本低于 Android 11，不支持查询退出原因。";
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "None";
        }

        // 1. 获取最近的一条退出记录 (最多取1条)
        List<ApplicationExitInfo> exitList = am.getHistoricalProcessExitReasons(null, 0, 1);

        // The system returns records newest first, so with a maximum of one the only element is
        // the latest exit.
        if (exitList != null && !exitList.isEmpty()) {
            ApplicationExitInfo info = exitList.get(0);
            return parseExitInfo(info,stack);
        } else {
           Log.i(TAG,"未找到历史退出记录。");
           return "未找到历史退出记录。";
        }
    }

    /**
     * The description may be null, in which case the report shows the text null. The timestamp is
     * in milliseconds and is formatted in the device's default time zone.
     */
    private static String parseExitInfo(ApplicationExitInfo info,boolean stack) {
        int reason = info.getReason();
        String desc = info.getDescription();
        long timestamp = info.getTimestamp();

        // 转换时间格式
        String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(timestamp));

        StringBuilder log = new StringBuilder();
        log.append("\n========== Previous Process Exit Details ==========\n");
        log.append("timestamp: ").append(timeStr).append("\n");
        log.append("description: ").append(desc).append("\n");

        // Only some reason constants get a label. Any other reason, for example REASON_EXIT_SELF,
        // falls to the default branch and prints its raw code, such as "(Code: 1)".
        switch (reason) {
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                log.append("reason: [REASON_USER_REQUESTED] Manually stopped by user (Force Stop)\n");
                break;
            case ApplicationExitInfo.REASON_USER_STOPPED:
                log.append("reason: [REASON_USER_STOPPED] User swiped away the task card\n");
                break;
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                log.append("reason: [REASON_LOW_MEMORY] Killed by system due to low memory\n");
                break;
            case ApplicationExitInfo.REASON_SIGNALED:
                log.append("reason: [REASON_SIGNALED] Received system signal (e.g., SIGSEGV)\n");
                // For signaled exits the status holds the signal number that ended the process.
                log.append("signal status: ").append(info.getStatus()).append("\n");
                break;
            case ApplicationExitInfo.REASON_CRASH:
                log.append("reason: [REASON_CRASH] Java-level crash\n");
                break;
            case ApplicationExitInfo.REASON_ANR:
                log.append("reason: [REASON_ANR] Application Not Responding (ANR) killed\n");
                break;
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                log.append("reason: [REASON_PERMISSION_CHANGE] Permission change caused system to restart process\n");
                break;
            default:
                log.append("reason: [Other] (Code: ").append(reason).append(")\n");
                break;
        }

        // 使用 getTraceInputStream 读取堆栈
        if(stack) {
            String traceStr = readTraceStream(info);

            // A null trace, meaning none was recorded or the read failed, drops the stack line
            // completely. By contrast, stack=false writes a placeholder line.
            if (traceStr != null) {
                log.append("stack: ").append(traceStr).append("\n");
            }
        }else{
            log.append("stack: ").append("[Skipped by parameter]").append("\n");
        }

        log.append("==================================================");

        // The same text is logged at error level and returned, so callers can store it too.
        Log.e(TAG, log.toString());
        return log.toString();
    }

    /**
     * Returns null when there is no trace, when the trace is empty or when the read throws, and
     * the caller treats all three cases alike.
     */
    private static String readTraceStream(ApplicationExitInfo info) {
        // getTraceInputStream 获取的是之前进程退出时的 trace
        // 返回的是一个 InputStream
        try (InputStream is = info.getTraceInputStream()) {
            if (is == null) return null;

            int MAX_TRACE_SIZE=32*1024;//32k
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192]; // 8KB
            int totalRead = 0;
            int readLen;
            // 设置一个安全上限，防止 OOM
            while ((readLen = is.read(buffer)) != -1) {
                bos.write(buffer, 0, readLen);
                totalRead += readLen;
                // The cap is checked after each write, so the result can exceed 32 KB by almost
                // one buffer. For example, reads of 8192, 8192, 8192, 8000 and then 8192 bytes
                // stop at 40768.
                if (totalRead >= MAX_TRACE_SIZE) break;
            }

            if (bos.size() == 0) return null;

            // 3. 转换成 String (过滤掉不可见字符)
            String trace = bos.toString("UTF-8");
            // Control bytes other than tab, newline and carriage return become dots, so the trace
            // keeps its line layout in the log.
            return trace.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", ".");

        } catch (Exception e) {
            Log.w(TAG, "Read Trace Failed: " + e.getMessage());
            return null;
        }
    }
}
