// Stand-in for the payment gateway SDK's channel callbacks, one type per flow.
package com.wellevia.gateway.core;

import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;

import java.util.List;

public interface IGWSdkAPICallback {
    interface ISdkSkuDetailsCallback {
        void onSkuDetailsSuccess(List<Product> products);

        void onSkuDetailsFailed(int code, String message);
    }

    interface ISdkPayCallback {
        void onPaySuccess(PurchaseInfo purchaseInfo);

        void onPayCancel();

        void onPayFailed(int code);
    }

    interface ISdkConsumeCallback {
        void onConsumeSuccess();

        void onConsumeFailed(int code);

        void onNoPurchase();
    }
}
