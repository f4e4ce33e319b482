package com.telvator.bfglib.bfgutils;

import android.util.Log;

/**
 * The library's log: each level goes to the Android log under the caller's tag.
 */
public class bfgLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Debug output, as {@link #d}. */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }
}
