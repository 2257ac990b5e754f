/*
 * Handles the gateway's answer to verifying a paid purchase found during consume. After gateway
 * success it records the step and confirms the purchase with RuStore. A confirmed purchase leads
 * to payImpl.onPayFinished, while a gateway error or a failed confirm goes to payImpl.onPayError.
 * The record fields and the activity are all read through the PurchaseCheckListener that created
 * this observer, so they reflect payImpl's fields at the moment each callback runs.
 */
package com.wellevia.global.core.moudle.pay.ru;

import android.app.Activity;
import android.content.Context;

import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.global.core.moudle.record.PayRecordManager;
import com.wellevia.global.core.net.observer.base.BaseObserver;

import ru.rustore.sdk.core.tasks.OnFailureListener;
import ru.rustore.sdk.core.tasks.OnSuccessListener;

class PurchaseConfirmObserver extends BaseObserver<Object> {

    final PurchaseCheckListener checkListener;
    final PurchaseInfo info;
    PurchaseConfirmObserver(PurchaseCheckListener checkListener, Context context, PurchaseInfo info) {
        super(context);
        this.checkListener = checkListener;
        this.info = info;
    }

    /**
     * A gateway error is forwarded with its own code, and its message is kept in the record.
     */
    @Override
    protected void onError(int errorCode, String message) {
        PayRecordManager.getInstance().record(checkListener.payImpl.getChannel(), checkListener.payImpl.productId, checkListener.payImpl.uid, "failed", message);
        checkListener.payImpl.onPayError(checkListener.activity, errorCode);
    }

    @Override
    protected void onSuccess(Object result) {
        PayRecordManager.getInstance().record(checkListener.payImpl.getChannel(), checkListener.payImpl.productId, checkListener.payImpl.uid, "success", "");
        // The activity is held in a final local so the asynchronous confirm listeners below can
        // use it.
        final Activity activity = checkListener.activity;
        RuStoreBridge.confirmPurchase(info.getReceipt(),
                new OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        PayRecordManager.getInstance().record(checkListener.payImpl.getChannel(), checkListener.payImpl.productId, checkListener.payImpl.uid, checkListener.payImpl.gatewayOrderId, "success", "");
                        checkListener.payImpl.onPayFinished(activity);
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed confirm uses the fixed code 204, the same value the pay path
                        // uses for this case.
                        PayRecordManager.getInstance().record(checkListener.payImpl.getChannel(), checkListener.payImpl.productId, checkListener.payImpl.uid, checkListener.payImpl.gatewayOrderId, "failed", String.valueOf(204));
                        checkListener.payImpl.onPayError(activity, 204);
                    }
                }
        );
    }

    @Override
    protected String setTag() {
        return checkListener.activity.toString();
    }
}
