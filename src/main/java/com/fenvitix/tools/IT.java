package com.fenvitix.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.fenvitix.api.INTLResult;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The plugins' link to the game: results go to the observer that the game registered for each id. */
public class IT {

    /** Receives the results sent to the id it is registered for. */
    public interface Observer {
        void onPluginRet(INTLResult result, String seqId);
    }

    private static final Map<Integer, Observer> sObservers = new HashMap<>();

    /** Called by the host: results for observerId go to observer (null removes it). */
    public static void setObserver(int observerId, Observer observer) {
        sObservers.put(observerId, observer);
    }

    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        INTLLog.i("[" + seqId + "] observer " + observerId + " result: " + result);
        Observer observer = sObservers.get(observerId);
        if (observer == null) {
            INTLLog.w("[" + seqId + "] no observer for " + observerId);
            return;
        }
        observer.onPluginRet(result, seqId);
    }

    public static void reportPlugin(String plugin, String version, String channel, String extra, String seqId) {
        INTLLog.i("[" + seqId + "] plugin loaded: " + plugin + " " + version + ", channel " + channel + " " + extra);
    }

    /** Decodes the image at a local path off the main thread and answers on the main thread. */
    public static void queryBitmap(INTLInnerCallback<HashMap<String, Bitmap>> callback, String path) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                main.post(() -> callback.onResult(new INTLResult(0, -1, -1, "cannot decode image: " + path)));
                return;
            }
            HashMap<String, Bitmap> images = new HashMap<>();
            images.put(path, bitmap);
            main.post(() -> callback.onNotify(images));
        }).start();
    }

    /** Writes the bitmap as JPEG to the app's cache folder under dir and returns the file, or null. */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String dir, String name, int quality) {
        File folder = new File(context.getCacheDir(), dir);
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file;
        } catch (IOException e) {
            INTLLog.e("saveBitmapToLocal failed: " + e.getMessage());
            return null;
        }
    }
}
