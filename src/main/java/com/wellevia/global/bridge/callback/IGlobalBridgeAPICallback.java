/*
 * Holds nested bridge callback types, here one back-press hook.
 */
package com.wellevia.global.bridge.callback;

public interface IGlobalBridgeAPICallback {
    interface IOnBackPressed {
        void onBackPressed();
    }
}
