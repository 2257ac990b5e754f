/*
 * Receives the SDK's payment result. On success it builds a PurchaseInfo and sends the purchase to
 * the gateway for verification under the current gateway order, handing both to a
 * PaymentRecordObserver. Code 1 reports a cancellation, and any other non-zero code reports a
 * payment failure.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.app.Activity;

import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.global.core.net.GatewayApi;

class PaymentListener implements OnPaymentListener {
    final SamsungPay samsungPay;
    final Activity activity;

    PaymentListener(SamsungPay samsungPay, Activity activity) {
        this.samsungPay = samsungPay;
        this.activity = activity;
    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchase) {
        if (errorVo.getErrorCode() == 0) {
            PurchaseInfo info = new PurchaseInfo();
            // The purchase ID fills both the receipt and the signature, matching the two receipt
            // arguments passed to verifyPurchase.
            info.setReceipt(purchase.getPurchaseId());
            info.setReceiptSignature(purchase.getPurchaseId());

            GatewayApi.verifyPurchase(activity,
                    samsungPay.gatewayOrderId,
                    purchase.getPurchaseId(),
                    purchase.getPurchaseId(),
                    false,
                    new PaymentRecordObserver(this, activity, purchase, info));
        } else if (errorVo.getErrorCode() == 1) {
            samsungPay.onPayCanceled(activity);
        } else {
            samsungPay.onPayFailed(activity, errorVo.getErrorCode());
        }
    }
}
