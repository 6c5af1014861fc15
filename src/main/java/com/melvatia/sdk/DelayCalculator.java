package com.melvatia.sdk;

/**
 * Delay measurements through an accelerator; each returns milliseconds, or a negative value when
 * nothing answered.
 */
public interface DelayCalculator {
    int getForwardDelay(int cycles, int intervalMs, int measureMs, int j, int k);

    String getBindAddress();

    int getMatchForwardDelay(int cycles, int i, int timeoutMs, int m, int n, String l);

    int getExportDelay(int i, int j, int k);
}
