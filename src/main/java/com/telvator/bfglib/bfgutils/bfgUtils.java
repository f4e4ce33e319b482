package com.telvator.bfglib.bfgutils;

import android.os.Handler;
import android.os.Looper;

/**
 * Small helpers of the library.
 */
public class bfgUtils {

    /** Runs the task on the main thread: now when called there, else posted to its looper. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
