/*
 * Prepares IPv6 export through native code with the export address from LocalAddressInfo and
 * measures its delay, passing a counter that rises by one per measurement, starting at 1.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.McJniWrapper;

public class V6SpeedExporter implements ExportProber {

    private String exportIp = "0.0.0.0";
    private int exportPort = 0;
    private int exportCount = 0;

    @Override
    public int measureV6Delay(int timesPerMeasure) {
        return McJniWrapper.getV6ExportDelay(timesPerMeasure, ++exportCount, 500);
    }

    @Override
    public int prepareV6Export() {
        exportIp = LocalAddressInfo.getExportIp();
        exportPort = LocalAddressInfo.getExportPort();
        return McJniWrapper.prepareExport(IpUtil.normalizeIp(exportIp), exportPort, true);
    }

    @Override
    public String getExportIp() {
        return exportIp;
    }
}
