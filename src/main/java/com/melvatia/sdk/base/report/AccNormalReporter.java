package com.melvatia.sdk.base.report;

import com.melvatia.sdk.CooperLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the vendor channel's normal reports; the latest value of each type stays readable.
 */
public class AccNormalReporter {
    public enum ReportType {
        TE_FIRST, TE_END, TE_AVG, TE_1, TE_2, VIVODIAGNOSE
    }

    private final Map<ReportType, String> reports = new ConcurrentHashMap<>();

    public void report(ReportType type, String value) {
        CooperLog.info("AccNormalReporter report " + type + ":" + value);
        reports.put(type, value);
    }

    public String getReport(ReportType type) {
        return reports.get(type);
    }
}
