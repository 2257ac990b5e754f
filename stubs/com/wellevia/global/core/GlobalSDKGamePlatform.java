// Stand-in for the publisher SDK's game platform entry: see GlobalSDKPlatform.
package com.wellevia.global.core;

public class GlobalSDKGamePlatform extends GlobalSDKPlatform {
    private static final GlobalSDKGamePlatform INSTANCE = new GlobalSDKGamePlatform();

    public static GlobalSDKGamePlatform getInstance() {
        return INSTANCE;
    }
}
