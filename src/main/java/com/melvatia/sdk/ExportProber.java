package com.melvatia.sdk;

/**
 * Prepares the export address and measures the delay through it.
 */
public interface ExportProber {
    int prepareV6Export();

    int measureV6Delay(int timesPerMeasure);

    String getExportIp();
}
