// Stand-in for the publisher SDK's config reader: reads the app's own config, the manifest's
// application meta-data, and decodes nothing.
package com.wellevia.global.base.update.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ConfigReader {
    public static String getConfig(Context context, String key, boolean encoded) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
