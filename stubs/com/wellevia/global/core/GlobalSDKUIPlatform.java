// Stand-in for the publisher SDK's UI platform entry: see GlobalSDKPlatform.
package com.wellevia.global.core;

public class GlobalSDKUIPlatform extends GlobalSDKPlatform {
    private static final GlobalSDKUIPlatform INSTANCE = new GlobalSDKUIPlatform();

    public static GlobalSDKUIPlatform getInstance() {
        return INSTANCE;
    }
}
