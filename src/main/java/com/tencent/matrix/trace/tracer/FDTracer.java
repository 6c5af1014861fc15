/*
 * Watches this process's open file descriptors through /proc and writes text reports about them.
 * startFdMonitor posts a repeating check on the main thread that divides the number of
 * /proc/self/fd entries by the soft "Max open files" limit. Above 80% it calls triggerFdWarning
 * and dumpFdDetails. dumpFdDetails lists each descriptor's resolved target on a new thread and
 * saves the report through saveToFile. Both entry points overwrite the shared static
 * finalFileName, and later runs read whatever value was written last. The check runs every 30
 * seconds and every 5 seconds once usage reaches 90%.
 */
package com.tencent.matrix.trace.tracer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class FDTracer {

    /**
     * Bound to the main looper, so every monitor check runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * In milliseconds; dividing by 6 in the monitor gives a 5000 ms interval.
     */
    private static final int MONITOR_INTERVAL = 30 * 1000; // 每 30 秒

    private static final String TAG = "FDTracer";

    private static String finalFileName;

    /**
     * Each call starts a fresh thread, so repeated dumps can run at the same time and each one
     * overwrites the same file.
     */
    public static void dumpFdDetails(String filePath) {
        finalFileName=filePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int fdLimit = getProcessFDLimit();
                Log.i(TAG, "getProcessFDLimit: count = " + fdLimit);
                StringBuilder sb = new StringBuilder();
                sb.append("====== FD DUMP ======\n");
                sb.append("Time: ").append(new Date()).append("\n");
                // The count is read separately from the listing below, so it can differ from the
                // number of lines if descriptors open or close in between.
                sb.append("Total FDs: ").append(getFileDescriptorCount()).append("\n\n");

                File dir = new File("/proc/self/fd");
                File[] files = dir.listFiles();
                for (File file : files) {
                    try {
                        String fdName = file.getName();
                        // Resolves the fd symlink to its target. Targets containing socket or
                        // anon_inode get a SOCKET or PIPE tag, and descriptors that fail to
                        // resolve are silently left out.
                        String linkPath = file.getCanonicalPath();

                        // 标记类型
                        if (linkPath.contains("socket")) linkPath = "[SOCKET] " + linkPath;
                        else if (linkPath.contains("anon_inode")) linkPath = "[PIPE] " + linkPath;

                        // The name is left-justified to four characters, giving lines such as "FD
                        // 7    > /dev/null".
                        sb.append(String.format("FD %-4s > %s\n", fdName, linkPath));
                    } catch (IOException ignored) {
                    }
                }
                Log.e("FD_DUMP", sb.toString());
                saveToFile(sb.toString(), finalFileName);
            }
        }).start();

    }

    /**
     * Reads the system-wide file-max rather than the per-process limit. It returns 1024 if the
     * file is missing or does not parse.
     */
    public static int getFDLimit() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/sys/fs/file-max"))) {
            return Integer.parseInt(br.readLine().trim());
        } catch (Exception e) {
            return 1024; // fallback
        }
    }

    /**
     * Returns -1 when the directory is absent or access is refused, and 0 when listing returns
     * null. In the monitor, -1 gives a negative ratio, so neither the warning nor the dump fires.
     */
    private static int getFileDescriptorCount() {
        File fdDir = new File("/proc/self/fd");
        if (!fdDir.exists() || !fdDir.isDirectory()) {
            return -1;
        }

        try {
            String[] fds = fdDir.list();
            return fds != null ? fds.length : 0;
        } catch (SecurityException e) {
            System.err.println("SecurityException /proc/self/fd");
            return -1;
        }
    }

    /**
     * Runs cat in a subprocess and keeps only lines containing "Max open files", joined with no
     * separator.
     */
    private static String getFileDescriptorLimits() {
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/self/limits");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("Max open files")) {
                    result.append(line);
                }
            }

            process.waitFor();
            return result.length() > 0 ? result.toString() : "cant not find limit";

        } catch (IOException | InterruptedException e) {
            return "cant not find limit: " + e.getMessage();
        }
    }

    /**
     * Produces one "name -> target" line per descriptor. An entry whose link cannot be resolved is
     * marked in place rather than skipped.
     */
    private static String getOpenFileDescriptors() {
        File fdDir = new File("/proc/self/fd");
        if (!fdDir.exists() || !fdDir.isDirectory()) {
            return "/proc/self/fd dir dennied";
        }

        StringBuilder result = new StringBuilder();
        File[] files = fdDir.listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    File link = new File(file.getAbsolutePath());
                    String canonicalPath = link.getCanonicalPath();
                    result.append(file.getName()).append(" -> ").append(canonicalPath).append("\n");
                } catch (IOException e) {
                    result.append(file.getName()).append(" -> [can't not parse link]\n");
                }
            }
        }

        return result.toString();

    }

    /**
     * 获取当前进程允许打开的最大 FD 数
     */
    public static int getProcessFDLimit() {
        // Returns the soft limit, the one that opening a file meets. For "Max open files 1024 4096
        // files", parts[3] is 1024 and parts[4] is 4096, so 1024 is returned.
        try {
            File file = new File("/proc/self/limits");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;

            while ((line = reader.readLine()) != null) {
                // Every line of the limits file is logged until the matching one is found.
                Log.i(TAG, "getProcessFDLimit: " + line);
                if (line.startsWith("Max open files")) {
                    // 示例输出:
                    // Max open files            1024                 4096                 files
                    String[] parts = line.trim().split("\\s+");
                    // "Max open files" itself takes three tokens, so at least five are needed to
                    // reach the soft and hard values.
                    if (parts.length >= 5) {
                        // 软限制是 parts[3]，硬限制是 parts[4]
                        reader.close();
                        return Integer.parseInt(parts[3]);
                    }
                }
            }

            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no matching line exists or when reading or parsing throws.
        return 1024; // fallback
    }

    /**
     * 获取系统最大 FD 数
     */
    private static String getSystemFileMax() throws IOException {
        // Returns the raw first line, or null if the file is empty. I/O errors propagate to the
        // caller.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/fs/file-max"))) {
            return reader.readLine(); // 返回字符串，可尝试转为 int
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * 将内容以 UTF-8 写入指定路径的文件
     *
     * @param content         文件内容
     * @param finalFileName    文件路径
     * @return 成功保存的文件路径，失败返回 null
     */
    public static String saveToFile(String content,String finalFileName) {

        // FileOutputStream truncates an existing file, so each report replaces the previous one at
        // that path.
        File outFile = new File(finalFileName);
        try (FileOutputStream fos = new FileOutputStream(outFile);
             OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
             BufferedWriter writer = new BufferedWriter(osw)) {
            writer.write(content);
            writer.flush();
            Log.i(TAG, "Report saved to: " + outFile.getAbsolutePath());
            return outFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Failed to write report: " + e.getMessage(), e);
            return null;
        }
    }

    //检测
    public static void startFdMonitor(String filePath) {
        // Each call starts its own repeating chain, so calling twice runs two monitors side by
        // side.
        finalFileName=filePath;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int fds = getFileDescriptorCount();
                int limit = getProcessFDLimit();

                // For example, 850 of 1024 gives 0.83, which warns and dumps but keeps the 30 s
                // interval. At 0.92 it dumps every 5 s.
                double ratio = (double) fds / limit;

                if (ratio > 0.8) {
                    triggerFdWarning(fds, limit);
                    dumpFdDetails(finalFileName);
                }

                if (ratio < 0.9) {
                    // Reposting this same runnable keeps the chain alive with no end condition.
                    handler.postDelayed(this, MONITOR_INTERVAL);
                } else {
                    handler.postDelayed(this, MONITOR_INTERVAL / 6); // 加速监控
                }
            }

        }, MONITOR_INTERVAL);
    }

    public static void triggerFdWarning(int fds, int limit) {
    }
}
