/*
 * Writes debug and error lines under one tag, only when GlobalSDKUIPlatform reports debug mode,
 * whichever platform the bridge uses.
 */
package com.wellevia.global.bridge;

import android.util.Log;

import com.wellevia.global.core.GlobalSDKUIPlatform;

public class LogHelper {
    private static final String TAG = "--GlobalBridge--";

    public static void d(String msg) {
        if (GlobalSDKUIPlatform.getInstance().isDebugMode()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (GlobalSDKUIPlatform.getInstance().isDebugMode()) {
            Log.e(TAG, msg);
        }
    }
}
