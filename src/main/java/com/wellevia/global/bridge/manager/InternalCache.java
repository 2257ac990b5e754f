/*
 * Process-wide holder for state the bridge shares between calls: the current Activity, the login,
 * logout and back-press callbacks, and a Handler on the main thread. The single instance is
 * created when the class loads and is reached through getInstance. Each getter returns null until
 * its setter has run, so the setters must be called before the stored values are used.
 */
package com.wellevia.global.bridge.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.global.bridge.callback.IGlobalBridgeAPICallback;
import com.wellevia.global.core.IGlobalSdkAPICallback;

public class InternalCache {

    private static final InternalCache sInternalCache = new  InternalCache();
    private Activity mActivity;
    /**
     * Bound to the main looper when the class loads, so work posted to it runs on the UI thread
     * whichever thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IGlobalSdkAPICallback.ILoginCallback mLoginCallback;
    private IGlobalSdkAPICallback.ILogoutCallback mLogoutCallback;
    private IGlobalBridgeAPICallback.IOnBackPressed mOnBackPressed;

    private InternalCache() {
    }

    public static InternalCache getInstance() {
        return sInternalCache;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public IGlobalSdkAPICallback.ILoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    public void setLoginCallback(IGlobalSdkAPICallback.ILoginCallback loginCallback) {
        mLoginCallback = loginCallback;
    }

    public IGlobalSdkAPICallback.ILogoutCallback getLogoutCallback() {
        return mLogoutCallback;
    }

    public void setLogoutCallback(IGlobalSdkAPICallback.ILogoutCallback logoutCallback) {
        mLogoutCallback = logoutCallback;
    }

    public IGlobalBridgeAPICallback.IOnBackPressed getOnBackPressed() {
        return mOnBackPressed;
    }

    public void setOnBackPressed(IGlobalBridgeAPICallback.IOnBackPressed onBackPressed) {
        this.mOnBackPressed = onBackPressed;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
