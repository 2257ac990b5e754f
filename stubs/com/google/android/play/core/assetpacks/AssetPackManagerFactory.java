// Stand-in for Play asset delivery (the Play Store service is not here): see AssetPackManager.
// As Play's, it gives one manager per application, so its listeners hear every pack.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class AssetPackManagerFactory {
    private static final Map<Context, AssetPackManager> managers = new WeakHashMap<>();

    private AssetPackManagerFactory() {
    }

    public static synchronized AssetPackManager getInstance(Context context) {
        return managers.computeIfAbsent(context.getApplicationContext(), AssetPackManager::new);
    }
}
