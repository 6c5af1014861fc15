package com.melvatia.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the caller's thread: execute on a pool, post in order on one serial thread.
 */
public class BackgroundExecutor {
    private static final ThreadFactory daemons = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BackgroundExecutor");
            t.setDaemon(true);
            return t;
        }
    };
    private static final ExecutorService pool = Executors.newCachedThreadPool(daemons);
    private static final ExecutorService serial = Executors.newSingleThreadExecutor(daemons);

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    public static void post(Runnable task) {
        serial.execute(task);
    }
}
