// Stand-in for the publisher SDK's pay channel base. The two channels were written against two
// forms of it, so it carries both names of each step (init/initialize, pay/requestPayment,
// getChannel/getPlatformName, ...). The SDK calls init, querySkuDetails, pay, consumePurchase and
// queryOwnedProducts; each result is logged and handed to the callback of the flow that asked.
package com.wellevia.global.core.moudle.pay;

import android.app.Activity;
import android.content.Intent;

import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.base.utils.Logger;
import com.wellevia.global.core.bean.PayRequestBean;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public abstract class BasePay {
    public String productId;
    public String uid;
    public String gatewayOrderId;
    public String recordExtra;

    private IGWSdkAPICallback.ISdkSkuDetailsCallback skuDetailsCallback;
    private IGWSdkAPICallback.ISdkPayCallback payCallback;
    private IGWSdkAPICallback.ISdkConsumeCallback consumeCallback;

    public String getChannel() {
        return getPlatformName();
    }

    public String getPlatformName() {
        return getClass().getSimpleName();
    }

    private void log(String step) {
        Logger.info("[" + getChannel() + "] " + step);
    }

    public void init(Activity activity, InitParam param) {
        initialize(activity, param);
    }

    public void initialize(Activity activity, InitParam param) {
        log("initialize");
    }

    public void setUserId(Activity activity, String userId) {
        uid = userId;
    }

    public void querySkuDetails(Activity activity, List<String> productIds, boolean isComputeLocalId,
                                IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        log("querySkuDetails " + productIds);
        skuDetailsCallback = callback;
    }

    public void pay(Activity activity, PayRequestBean bean, IGWSdkAPICallback.ISdkPayCallback callback) {
        requestPayment(activity, bean, callback);
    }

    public void requestPayment(Activity activity, PayRequestBean bean, IGWSdkAPICallback.ISdkPayCallback callback) {
        log("pay " + bean.getProductId() + " order " + bean.getGatewayOrderId());
        productId = bean.getProductId();
        uid = bean.getUid();
        gatewayOrderId = bean.getGatewayOrderId();
        recordExtra = bean.getUid();
        payCallback = callback;
    }

    public void consumePurchase(Activity activity, String purchaseData, String productOrToken,
                                IGWSdkAPICallback.ISdkConsumeCallback callback) {
        log("consumePurchase " + productOrToken);
        consumeCallback = callback;
    }

    /**
     * Owned purchases are settled like a consume, so their results reach the consume callback.
     */
    public void queryOwnedProducts(Activity activity, String tag) {
        log("queryOwnedProducts " + tag);
    }

    public void onNewIntent(Intent intent) {
    }

    protected String buildPassThroughParam(Map<String, String> params) {
        return new JSONObject(params).toString();
    }

    public void onSkuDetailsSuccess(Activity activity, List<String> productIds, List<Product> products) {
        log("onSkuDetailsSuccess " + products);
        if (skuDetailsCallback != null) {
            skuDetailsCallback.onSkuDetailsSuccess(products);
        }
    }

    public void onSkuDetailsFailure(Activity activity, List<String> productIds, int code, String message) {
        log("onSkuDetailsFailed " + code + " " + message);
        if (skuDetailsCallback != null) {
            skuDetailsCallback.onSkuDetailsFailed(code, message);
        }
    }

    public void onSkuDetailsFailed(Activity activity, List<String> productIds, int code, String message) {
        onSkuDetailsFailure(activity, productIds, code, message);
    }

    public void onPaySuccess(Activity activity, PurchaseInfo purchaseInfo) {
        log("onPaySuccess " + purchaseInfo);
        if (payCallback != null) {
            payCallback.onPaySuccess(purchaseInfo);
        }
    }

    public void onPayCancel(Activity activity) {
        log("onPayCancel");
        if (payCallback != null) {
            payCallback.onPayCancel();
        }
    }

    public void onPayCanceled(Activity activity) {
        onPayCancel(activity);
    }

    public void onPayFailure(Activity activity, int code) {
        log("onPayFailed " + code);
        if (payCallback != null) {
            payCallback.onPayFailed(code);
        }
    }

    public void onPayFailed(Activity activity, int code) {
        onPayFailure(activity, code);
    }

    public void onConsumeSuccess(Activity activity) {
        log("onConsumeSuccess");
        if (consumeCallback != null) {
            consumeCallback.onConsumeSuccess();
        }
    }

    public void onPayFinished(Activity activity) {
        onConsumeSuccess(activity);
    }

    public void onConsumeFailed(Activity activity, int code) {
        log("onConsumeFailed " + code);
        if (consumeCallback != null) {
            consumeCallback.onConsumeFailed(code);
        }
    }

    public void onPayError(Activity activity, int code) {
        onConsumeFailed(activity, code);
    }

    public void onNoPurchase(Activity activity) {
        log("onNoPurchase");
        if (consumeCallback != null) {
            consumeCallback.onNoPurchase();
        }
    }

    public void onNoOwnedProducts(Activity activity) {
        onNoPurchase(activity);
    }
}
