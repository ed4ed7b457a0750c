package com.df.artemis.utils;

import android.util.Log;

/**
 * Logging that takes messages which may be null, such as an exception's.
 */
public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
