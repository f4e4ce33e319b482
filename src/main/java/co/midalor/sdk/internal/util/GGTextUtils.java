package co.midalor.sdk.internal.util;

import co.midalor.util.logger.RaveLog;

public final class GGTextUtils {

    /**
     * Longest piece of text per log line.
     */
    private static final int MAX_LOG_LENGTH = 4000;

    private GGTextUtils() {
    }

    /**
     * Logs a labelled text at debug level, split into pieces a log line can hold.
     */
    public static void print(String tag, String label, String text) {
        if (text == null) {
            RaveLog.d(tag, label + " null");
            return;
        }
        for (int start = 0; start == 0 || start < text.length(); start += MAX_LOG_LENGTH) {
            RaveLog.d(tag, label + " " + text.substring(start, Math.min(text.length(), start + MAX_LOG_LENGTH)));
        }
    }
}
