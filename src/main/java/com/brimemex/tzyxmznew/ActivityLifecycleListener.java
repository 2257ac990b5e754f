/*
 * Keeps a static tally shared with ZXApplication: it adds one on each onActivityStarted and
 * subtracts one on each onActivityStopped, and the other callbacks do nothing.
 */
package com.brimemex.tzyxmznew;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities into ZXApplication.ActivityCount, so IsApplicationBackground()
 * reports true once every activity has stopped.
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When one activity opens another, the new one starts before the old one stops, so the
        // tally passes through 2 instead of touching 0.
        ZXApplication.ActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ZXApplication.ActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
