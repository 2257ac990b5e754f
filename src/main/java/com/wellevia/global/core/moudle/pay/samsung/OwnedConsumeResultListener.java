/*
 * Handles the SDK's consume result for the purchase held by an OwnedPurchaseObserver, the observer
 * OwnedProductsListener creates when it verifies an owned purchase. It records the outcome with
 * that purchase's item ID and pass-through data, then reports consume success or failure through
 * the SamsungPay instance reached via the observer's productsListener.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.wellevia.global.core.moudle.record.PayRecordManager;

import java.util.ArrayList;

class OwnedConsumeResultListener implements OnConsumePurchasedItemsListener {
    final OwnedPurchaseObserver observer;

    OwnedConsumeResultListener(OwnedPurchaseObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeVos) {
        int errorCode = errorVo.getErrorCode();

        // Code 0 is success, recorded with an empty detail.
        if (errorCode == 0) {
            PayRecordManager.getInstance().recordConsume(observer.productsListener.samsungPay.getPlatformName(),
                    observer.product.getItemId(),
                    observer.productsListener.samsungPay.recordExtra,
                    observer.product.getPassThroughParam(),
                    "success", "");
            observer.productsListener.samsungPay.onConsumeSuccess(observer.productsListener.activity);
        } else {
            // The detail is the int code followed by the SDK's error string; int plus String
            // concatenates them with no separator.
            PayRecordManager.getInstance().recordConsume(observer.productsListener.samsungPay.getPlatformName(),
                    observer.product.getItemId(),
                    observer.productsListener.samsungPay.recordExtra,
                    observer.product.getPassThroughParam(),
                    "failed", errorVo.getErrorCode() + errorVo.getErrorString());
            observer.productsListener.samsungPay.onConsumeFailed(observer.productsListener.activity, errorCode);
        }
    }
}
