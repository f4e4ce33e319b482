/*
 * Thin static wrapper over android.util.Log: each method hands the tag and any throwable straight
 * through and turns the message into a string first.
 */
package co.midalor.util.logger;

import android.util.Log;

/**
 * The SDK's log: every level goes to the Android log under the caller's tag.
 */
public class RaveLog {

    public static void v(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log, and
        // every method below does the same.
        Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
