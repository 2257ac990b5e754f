/*
 * Restores an owned purchase after an owned-list query. Only the first entry of the list is used:
 * it is recorded as a verification start under its purchase ID and sent to the gateway with the
 * order ID taken from its pass-through data. An OwnedPurchaseObserver takes the result from there.
 * An empty list reports that nothing is owned. A query error is recorded and reported through the
 * consume-failure callback with the SDK's code.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.app.Activity;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.wellevia.global.core.moudle.record.PayRecordManager;
import com.wellevia.global.core.net.GatewayApi;

import java.util.ArrayList;

class OwnedProductsListener implements OnGetOwnedListListener {
    final SamsungPay samsungPay;
    final Activity activity;

    OwnedProductsListener(SamsungPay samsungPay, Activity activity) {
        this.samsungPay = samsungPay;
        this.activity = activity;
    }

    @Override
    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> purchaseVoList) {
        int code = errorVo.getErrorCode();

        if (code == 0) {
            if (purchaseVoList.isEmpty()) {
                samsungPay.onNoOwnedProducts(activity);
            } else {
                // Entries after the first are not looked at in this pass, and unlike
                // OwnedConsumeListener no consumable check is made.
                OwnedProductVo purchase = purchaseVoList.get(0);

                PayRecordManager.getInstance().recordVerifyStart(samsungPay.getPlatformName(), purchase.getPurchaseId(), samsungPay.recordExtra);

                // The purchase ID fills both receipt arguments, as in PaymentListener. The order
                // is the one the purchase was paid for, not the current one.
                GatewayApi.verifyPurchase(activity,
                        SamsungPay.gatewayOrderIdOf(purchase),
                        purchase.getPurchaseId(),
                        purchase.getPurchaseId(),
                        false,
                        new OwnedPurchaseObserver(this, activity, purchase));
            }
        } else {
            // A failed query reports through onConsumeFailed, the same callback the consume flow
            // uses.
            PayRecordManager.getInstance().recordOwnedListFailed(samsungPay.getPlatformName(), samsungPay.productId, code + "");
            samsungPay.onConsumeFailed(activity, code);
        }
    }
}
