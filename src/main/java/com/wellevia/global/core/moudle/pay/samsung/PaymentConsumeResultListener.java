/*
 * Closes the new-payment flow. Once the gateway has verified a payment, PaymentRecordObserver asks
 * the SDK to consume it, and this listener receives the result. It records the consume against
 * SamsungPay's current product ID and gateway order. It then reports payment success with the
 * PurchaseInfo built in PaymentListener, or payment failure with the SDK's code.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.wellevia.global.core.moudle.record.PayRecordManager;

import java.util.ArrayList;

class PaymentConsumeResultListener implements OnConsumePurchasedItemsListener {
    final PaymentRecordObserver observer;

    PaymentConsumeResultListener(PaymentRecordObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeVos) {
        int errorCode = errorVo.getErrorCode();

        // The caller sees success only after both verification and consumption succeed; a consume
        // error is reported as a failed payment even though the gateway has already verified it.
        if (errorCode == 0) {
            PayRecordManager.getInstance().recordConsume(observer.paymentListener.samsungPay.getPlatformName(),
                    observer.paymentListener.samsungPay.productId,
                    observer.paymentListener.samsungPay.recordExtra,
                    observer.paymentListener.samsungPay.gatewayOrderId,
                    "success", "");
            observer.paymentListener.samsungPay.onPaySuccess(observer.paymentListener.activity, observer.info);
        } else {
            PayRecordManager.getInstance().recordConsume(observer.paymentListener.samsungPay.getPlatformName(),
                    observer.paymentListener.samsungPay.productId,
                    observer.paymentListener.samsungPay.recordExtra,
                    observer.paymentListener.samsungPay.gatewayOrderId,
                    "failed", Integer.toString(errorVo.getErrorCode()) + errorVo.getErrorString());
            observer.paymentListener.samsungPay.onPayFailed(observer.paymentListener.activity, errorCode);
        }
    }
}
