package com.melvatia.sdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a binding's events, one timestamped line each, to typeName.log in the log folder.
 */
class NetworkBindingLogger {
    private final File file;

    NetworkBindingLogger(String logPath, String typeName) {
        file = new File(logPath, typeName + ".log");
    }

    synchronized void log(String event) {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(String.format(LogFormats.LOCALE, "%tF %<tT.%<tL %s%n", System.currentTimeMillis(), event));
        } catch (IOException ex) {
            CooperLog.error("NetworkBindingLogger write failed: " + ex);
        }
    }
}
