/*
 * Gathers dropbox entries tagged touch_exception after a start time into one block, a line per
 * entry holding its time, an underscore and up to 2048 bytes of text. Each entry's timestamp
 * becomes the cursor for the next lookup, so the loop moves forward until no entry remains; on
 * failure, lines already gathered are kept.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.os.DropBoxManager;

public class TouchExceptionReader {

    public static String readTouchExceptions(Context ctx, long timeMillis) {
        if (ctx == null) return "";

        long thisTime = timeMillis;
        StringBuilder messages = new StringBuilder();
        try {
            messages.append("------------TOUCH_EXCEPTION------------\n");
            DropBoxManager dbManager = (DropBoxManager) ctx.getSystemService(Context.DROPBOX_SERVICE);

            while (true) {
                DropBoxManager.Entry e = dbManager.getNextEntry("touch_exception", thisTime);
                if (e == null)
                    break;


                thisTime = e.getTimeMillis();
                String msg = e.getText(2048);
                messages.append(thisTime);
                messages.append("_");
                messages.append(msg);
                messages.append("\n");
                e.close();
            }
        } catch (Exception e) {
            SdkLog.error("getTouchException failed for:" + e);
        }

        return messages.toString();
    }
}
