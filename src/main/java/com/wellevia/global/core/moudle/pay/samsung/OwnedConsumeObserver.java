/*
 * Receives the gateway's verdict on one owned purchase picked by OwnedConsumeListener. On success
 * it asks the SDK to consume that purchase and passes the outcome to
 * PurchasedConsumeResultListener; on error it reports a consume failure with the gateway's code.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.wellevia.global.core.net.observer.base.BaseObserver;

class OwnedConsumeObserver extends BaseObserver<Object> {
    final OwnedConsumeListener consumeListener;
    final OwnedProductVo product;

    OwnedConsumeObserver(OwnedConsumeListener consumeListener, Context context, OwnedProductVo product) {
        super(context);

        this.consumeListener = consumeListener;
        this.product = product;
    }

    @Override
    protected void onSuccess(Object result) {
        SamsungIapHelper.consumePurchasedItems(product.getPurchaseId(), new PurchasedConsumeResultListener(this));
    }

    @Override
    protected void onError(int errCode, String errMsg) {
        // Nothing is recorded on this path; only the failure callback runs.
        consumeListener.samsungPay.onConsumeFailed(consumeListener.activity, errCode);
    }

    @Override
    protected String setTag() {
        return consumeListener.activity.toString();
    }
}
