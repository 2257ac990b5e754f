/*
 * Gives the game side basic app facts: a fixed interface version, the app label read from the
 * package's label resource, and the version name. Each getter falls back when its lookup fails: a
 * built-in name for the label and "Unknown" for the version. The constructor publishes the latest
 * instance in the static Instance.
 */
package com.brimemex.tzyxmznew;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.util.Log;

public class SDKInterface  {
    public static final String TAG = "Unity";
    private int INTERFACE_VERSION = 1;
    public static SDKInterface Instance;

    private Activity activity;

    public SDKInterface(Activity activity) {
        this.activity = activity;
        SDKInterface.Instance = this;
    }

    public int InterfaceVersion() {
        return this.INTERFACE_VERSION;
    }

    public String getAppName()
    {
        try
        {
            if (this.activity == null)
                return "梦幻新诛仙";
            // labelRes is 0 when the label is a literal string rather than a resource; getString
            // then throws and the catch returns the built-in name.
            int stringId = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).applicationInfo.labelRes;
            return this.activity.getResources().getString(stringId);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "梦幻新诛仙";
    }

    public String getAppVersionName()
    {
        String appVersion = null;
        try
        {
            PackageInfo packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion = packInfo.versionName;

        }
        catch(Exception e)
        {
            Log.e(TAG, "GetAppVersion Exception:" + e);
        }

        // versionName can be null in the package info as well as after an exception, and both
        // cases become "Unknown".
        if (appVersion == null)
            appVersion = "Unknown";

        return appVersion;
    }
}
