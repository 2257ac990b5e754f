// Stand-in for the publisher SDK's callback types: each holds only what the SDK stand-in calls.
package com.wellevia.global.core;

import com.wellevia.global.core.bean.UserInfo;

public interface IGlobalSdkAPICallback {
    interface IInitCallback {
        void onInitSuccess();
    }

    interface ILoginCallback {
        void onLoginSuccess(UserInfo userInfo);
    }

    interface ILogoutCallback {
        void onLogoutSuccess();
    }

    interface IShareCallback {
    }

    interface IOpenAIHelpCallback {
    }

    interface IGetProductsCallback {
    }

    interface IPayCallback {
    }

    interface IPermissionCallback {
    }

    interface IGetUserLocationInfoCallback {
    }

    interface ITranslateCallback {
    }

    interface IGetExternalFilesCallback {
    }

    interface IActivateCodeCallback {
    }

    interface INaverGameCallBack {
    }

    interface ICommonCallBack<T> {
    }
}
