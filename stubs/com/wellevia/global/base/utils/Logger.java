// Stand-in for the publisher SDK's logger: Android's log under the tag "GlobalSDK".
package com.wellevia.global.base.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "GlobalSDK";
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warning(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
