// Stand-in for Play Games v2's status codes: the achievement codes this stand-in fails with,
// the others named by CommonStatusCodes.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GamesClientStatusCodes extends CommonStatusCodes {
    public static final int ACHIEVEMENT_UNKNOWN = 26561;
    public static final int ACHIEVEMENT_NOT_INCREMENTAL = 26562;

    private GamesClientStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case ACHIEVEMENT_UNKNOWN:
                return "ACHIEVEMENT_UNKNOWN";
            case ACHIEVEMENT_NOT_INCREMENTAL:
                return "ACHIEVEMENT_NOT_INCREMENTAL";
            default:
                return CommonStatusCodes.getStatusCodeString(statusCode);
        }
    }
}
