/*
 * Registers one lifecycle callback at startup that writes each created or resumed activity into
 * the InternalCache singleton. It clears that entry when the cached activity itself is destroyed.
 */
package com.wellevia.global.bridge.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wellevia.global.bridge.manager.InternalCache;

/**
 * Keeps InternalCache's activity the one the user sees, so the bridge's initSdk hands the SDK the
 * running activity.
 */
public class GlobalUnityApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Setting the activity on create as well as on resume means the cache holds an
                // activity before its first onResume.
                InternalCache.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                InternalCache.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The entry is cleared only if the destroyed activity is still the cached one, so
                // a newer activity stored by a later resume stays.
                if (InternalCache.getInstance().getActivity() == activity) {
                    InternalCache.getInstance().setActivity(null);
                }
            }
        });
    }
}
