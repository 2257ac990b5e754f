/*
 * Takes the gateway's verdict on a new payment. A verified payment is recorded and then consumed
 * through the SDK, and PaymentConsumeResultListener reports the final outcome. A rejected payment
 * is recorded with the gateway's message and reported as a payment failure. The consume listener
 * reaches SamsungPay, the activity and the PurchaseInfo through the paymentListener and info held
 * here.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.global.core.moudle.record.PayRecordManager;
import com.wellevia.global.core.net.observer.base.BaseObserver;

class PaymentRecordObserver extends BaseObserver<Object> {
    final PaymentListener paymentListener;
    final PurchaseVo purchase;
    final PurchaseInfo info;

    PaymentRecordObserver(PaymentListener paymentListener, Context context, PurchaseVo purchase, PurchaseInfo info) {
        super(context);

        this.paymentListener = paymentListener;
        this.purchase = purchase;
        this.info = info;
    }

    @Override
    protected void onSuccess(Object result) {
        PayRecordManager.getInstance().recordVerify(paymentListener.samsungPay.getPlatformName(),
                paymentListener.samsungPay.productId,
                paymentListener.samsungPay.recordExtra,
                "success", "");

        // Consumption runs only after a successful verification, so a payment the gateway rejects
        // is not consumed here.
        SamsungIapHelper.consumePurchasedItems(purchase.getPurchaseId(), new PaymentConsumeResultListener(this));
    }

    @Override
    protected void onError(int errCode, String errMsg) {
        PayRecordManager.getInstance().recordVerify(paymentListener.samsungPay.getPlatformName(),
                paymentListener.samsungPay.productId,
                paymentListener.samsungPay.recordExtra,
                "failed", errMsg);

        paymentListener.samsungPay.onPayFailed(paymentListener.activity, errCode);
    }

    @Override
    protected String setTag() {
        return paymentListener.activity.toString();
    }
}
