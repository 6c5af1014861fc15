package com.melvatia.sdk;

import java.util.Locale;

public class LogFormats {
    /**
     * Locale of formatted log lines, fixed so that numbers read the same on every device language.
     */
    public static final Locale LOCALE = Locale.US;
}
