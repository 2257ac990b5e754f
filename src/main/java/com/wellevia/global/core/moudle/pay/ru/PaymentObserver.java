/*
 * Handles the gateway's answer to verifying a new purchase made in pay. On gateway success it
 * records the step and asks RuStore to confirm the purchase by its receipt. Only a confirmed
 * purchase reaches payImpl.onPaySuccess; a gateway error or a failed confirm ends in
 * payImpl.onPayFailure instead. The RuPayImpl instance supplies the channel, product and uid for
 * the first records, and bean supplies the order fields recorded after confirmation.
 */
package com.wellevia.global.core.moudle.pay.ru;

import android.app.Activity;
import android.content.Context;

import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.moudle.record.PayRecordManager;
import com.wellevia.global.core.net.observer.base.BaseObserver;

import ru.rustore.sdk.core.tasks.OnFailureListener;
import ru.rustore.sdk.core.tasks.OnSuccessListener;

class PaymentObserver extends BaseObserver<Object> {

    final RuPayImpl payImpl;
    final Activity activity;
    final PurchaseInfo info;
    final PayRequestBean bean;
    PaymentObserver(RuPayImpl payImpl, Context context, Activity activity, PurchaseInfo info, PayRequestBean bean) {
        super(context);
        this.payImpl = payImpl;
        this.activity = activity;
        this.info = info;
        this.bean = bean;
    }

    /**
     * The gateway's own error code goes to onPayFailure unchanged, and its message is what gets
     * recorded.
     */
    @Override
    protected void onError(int errorCode, String message) {
        PayRecordManager.getInstance().record(payImpl.getChannel(), payImpl.productId, payImpl.uid, "failed", message);
        payImpl.onPayFailure(activity, errorCode);
    }

    @Override
    protected void onSuccess(Object result) {
        PayRecordManager.getInstance().record(payImpl.getChannel(), payImpl.productId, payImpl.uid, "success", "");
        // The receipt holds the RuStore purchase id that pay put there, so confirmation only
        // starts after the gateway has accepted that id.
        RuStoreBridge.confirmPurchase(info.getReceipt(),
                new OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        PayRecordManager.getInstance().record(payImpl.getChannel(), bean.getProductId(), bean.getUid(), bean.getGatewayOrderId(), "success", "");
                        payImpl.onPaySuccess(activity, info);
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        PayRecordManager.getInstance().record(payImpl.getChannel(), bean.getProductId(), bean.getUid(), bean.getGatewayOrderId(), "failed", String.valueOf(204));
                        // A failed confirm is reported with the fixed code 204, the same value
                        // written into the record.
                        payImpl.onPayFailure(activity, 204);
                    }
                }
        );
    }

    @Override
    protected String setTag() {
        // The tag is the activity's string form, so every observer created for the same activity
        // gets the same tag.
        return activity.toString();
    }
}
