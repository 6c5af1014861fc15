/*
 * Keeps one process-wide cell identity: saveCellInfo replaces it and getLastCellInfo returns that
 * same object, so every caller shares it and can change it.
 */
package com.melvatia.sdk.base.utils;

/**
 * Holds the cell identity last saved; null until one is saved.
 */
public class CellInfoUtil {
    public static class LacCid {
        public int tac = -1;
        public int cellId = -1;

        @Override
        public String toString() {
            // Gives tac_cellId, so an unset identity reads "-1_-1".
            return tac + "_" + cellId;
        }
    }

    public static class CellInfo {
        public final LacCid lacCidMain = new LacCid();
    }

    private static volatile CellInfo lastCellInfo = null;

    public static CellInfo getLastCellInfo() {
        return lastCellInfo;
    }

    public static void saveCellInfo(CellInfo cellInfo) {
        lastCellInfo = cellInfo;
    }
}
