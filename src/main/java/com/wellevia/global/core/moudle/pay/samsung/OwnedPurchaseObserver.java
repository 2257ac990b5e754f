/*
 * Once the gateway accepts an owned Samsung purchase, consumes it through SamsungIapHelper and
 * leaves the outcome to OwnedConsumeResultListener; on a gateway error it reports a consume
 * failure for the activity without consuming the purchase.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.wellevia.global.core.net.observer.base.BaseObserver;

/**
 * Gateway verification result for the owned purchase found by OwnedProductsListener.
 */
class OwnedPurchaseObserver extends BaseObserver<Object> {
    final OwnedProductsListener productsListener;
    final OwnedProductVo product;

    OwnedPurchaseObserver(OwnedProductsListener productsListener, Context context, OwnedProductVo product) {
        super(context);

        this.productsListener = productsListener;
        this.product = product;
    }

    @Override
    protected void onSuccess(Object result) {
        // Only the purchase ID goes to the consume call, and this observer is handed on so the
        // listener can reach the product and productsListener.
        SamsungIapHelper.consumePurchasedItems(product.getPurchaseId(), new OwnedConsumeResultListener(this));
    }

    @Override
    protected void onError(int errCode, String errMsg) {
        // The gateway's error code is passed on unchanged as the consume failure code.
        productsListener.samsungPay.onConsumeFailed(productsListener.activity, errCode);
    }

    @Override
    protected String setTag() {
        // The tag is the activity's string form, so every request made for the same activity
        // object gets the same tag.
        return productsListener.activity.toString();
    }
}
