// Stand-in for the publisher SDK's request observer: the gateway hands its answer to onNext or
// onFailed, which pass it to the subclass.
package com.wellevia.global.core.net.observer.base;

import android.content.Context;

import com.wellevia.global.base.utils.Logger;

public abstract class BaseObserver<T> {
    public BaseObserver(Context context) {
    }

    public final void onNext(T result) {
        Logger.info("request " + setTag() + " succeeded");
        onSuccess(result);
    }

    public final void onFailed(int code, String message) {
        Logger.info("request " + setTag() + " failed: " + code + " " + message);
        onError(code, message);
    }

    protected abstract void onSuccess(T result);

    protected abstract void onError(int errorCode, String message);

    protected abstract String setTag();
}
