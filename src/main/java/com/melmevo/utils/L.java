/*
 * Each method passes the tag and message unchanged to the Log method with the same letter: info,
 * debug, error, warning.
 */
package com.melmevo.utils;

import android.util.Log;

/**
 * Short names for android.util.Log.
 */
public class L {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
