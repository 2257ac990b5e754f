/*
 * Handles the SDK's consume result for a purchase found by OwnedConsumeListener and verified
 * through OwnedConsumeObserver. It records the outcome and reports consume success or failure to
 * SamsungPay through the observer's consumeListener.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.wellevia.global.core.moudle.record.PayRecordManager;

import java.util.ArrayList;

class PurchasedConsumeResultListener implements OnConsumePurchasedItemsListener {
    final OwnedConsumeObserver observer;

    PurchasedConsumeResultListener(OwnedConsumeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeVos) {
        int errorCode = errorVo.getErrorCode();

        // When several purchases matched in OwnedConsumeListener, each consume ends here and fires
        // its own success or failure callback.
        if (errorCode == 0) {
            // The record uses SamsungPay's current productId and gatewayOrderId, not the consumed
            // purchase's item ID and pass-through data as OwnedConsumeResultListener does.
            PayRecordManager.getInstance().recordConsume(observer.consumeListener.samsungPay.getPlatformName(),
                    observer.consumeListener.samsungPay.productId,
                    observer.consumeListener.samsungPay.recordExtra,
                    observer.consumeListener.samsungPay.gatewayOrderId,
                    "success", "");
            observer.consumeListener.samsungPay.onConsumeSuccess(observer.consumeListener.activity);
        } else {
            PayRecordManager.getInstance().recordConsume(observer.consumeListener.samsungPay.getPlatformName(),
                    observer.consumeListener.samsungPay.productId,
                    observer.consumeListener.samsungPay.recordExtra,
                    observer.consumeListener.samsungPay.gatewayOrderId,
                    "failed", errorVo.getErrorCode() + errorVo.getErrorString());
            observer.consumeListener.samsungPay.onConsumeFailed(observer.consumeListener.activity, errorCode);
        }
    }
}
