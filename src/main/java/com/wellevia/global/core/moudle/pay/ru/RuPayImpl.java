/*
 * Runs RuStore payments for the "ru" channel on top of BasePay and turns store results into
 * BasePay callbacks. init builds the shared client through RuStoreBridge, and it must succeed
 * first: the bridge quietly skips every call while no client exists. querySkuDetails maps store
 * products to gateway products. pay starts a purchase and passes successes to the gateway through
 * PaymentObserver. consumePurchase lists existing purchases and lets PurchaseCheckListener settle
 * one. Each method first calls its BasePay counterpart, and the observers and listeners later read
 * this object's productId, gatewayOrderId and uid fields.
 */
package com.wellevia.global.core.moudle.pay.ru;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.base.update.config.ConfigReader;
import com.wellevia.global.base.utils.CodecUtils;
import com.wellevia.global.base.utils.Logger;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.moudle.pay.BasePay;
import com.wellevia.global.core.net.GatewayApi;
import com.wellevia.global.core.utils.ToastUtils;
import com.wellevia.global.login.LoginManager;
import com.wellevia.global.login.bean.ConsoleConfig;

import java.util.ArrayList;
import java.util.List;

import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.core.tasks.OnFailureListener;
import ru.rustore.sdk.core.tasks.OnSuccessListener;

public class RuPayImpl extends BasePay {
    private final String tag = "---RuPayImpl---";

    /**
     * Returns the single instance, which InstanceHolder creates the first time this method is
     * called.
     */
    public static RuPayImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public RuPayImpl() {
    }

    @Override
    public String getChannel() {
        return "ru";
    }

    @Override
    public void init(Activity activity, InitParam param) {
        // Without a RuStore config no client is created, so every later bridge call does nothing.
        if (LoginManager.getInstance().getRuStoreConfig() == null) {
            Logger.error("当前rustore配置获取失败");
            return;
        }
        String deeplinkScheme = ConfigReader.getConfig(activity, "ru_deeplink_scheme", false);
        ConsoleConfig consoleConfig = LoginManager.getInstance().getRuStoreConfig().getConsoleConfig();
        // A missing console config stops before the client is created; debug builds also show a
        // toast.
        if (consoleConfig == null) {
            if (Logger.isDebug()) {
                ToastUtils.show(activity, "dev后台rustore没有配置，联系产品");
            }
            return;
        }
        // The normalized id, not the raw console value, is both logged and given to the client.
        String consoleApplicationId = CodecUtils.normalize(consoleConfig.getApplicationId());
        Logger.info(tag + " init deeplinkScheme:" + deeplinkScheme
                + " consoleApplicationId=" + consoleApplicationId);
        // initClient keeps the first client it made, so a later init with a different id or scheme
        // has no effect.
        RuStoreBridge.initClient(activity, consoleApplicationId, deeplinkScheme, Logger.isDebug());
    }

    @Override
    public void setUserId(Activity activity, String userId) {
        super.setUserId(activity, userId);
    }

    @Override
    public void querySkuDetails(
            final Activity activity,
            final List<String> productIds,
            boolean isComputeLocalId,
            final IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        // When no client exists, the fetch below never calls back, so neither onSkuDetailsSuccess
        // nor onSkuDetailsFailure runs after the super call.
        super.querySkuDetails(activity, productIds, isComputeLocalId, callback);
        RuStoreBridge.fetchProducts(
                productIds,
                new OnSuccessListener<List<Product>>() {
                    @Override
                    public void onSuccess(List<Product> skuDetailsList) {
                        List<com.wellevia.gateway.core.bean.Product> sdkSkuDetailsList = new ArrayList<>();
                        for (Product skuDetails : skuDetailsList) {
                            com.wellevia.gateway.core.bean.Product sdkSkuDetails = new com.wellevia.gateway.core.bean.Product();
                            sdkSkuDetails.setProductId(skuDetails.getProductId());
                            sdkSkuDetails.setDesc(skuDetails.getDescription());
                            sdkSkuDetails.setCurrency(skuDetails.getCurrency());
                            // The integer value of the store price is scaled by 10^4 and written
                            // as a whole number. For example, a price of 150 gives 150 × 10000 =
                            // 1500000, stored as "1500000".
                            sdkSkuDetails.setPrice(String.valueOf((long) (skuDetails.getPrice().intValue() * Math.pow(10,4))));
                            sdkSkuDetails.setSymbolPrice(skuDetails.getPriceLabel());
                            sdkSkuDetails.setTitle(skuDetails.getTitle());
                            sdkSkuDetailsList.add(sdkSkuDetails);
                        }
                        onSkuDetailsSuccess(activity, productIds, sdkSkuDetailsList);
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // A fetch failure is reported with code 201 and the throwable's message.
                        onSkuDetailsFailure(activity, productIds, 201, throwable.getMessage());
                    }
                }
        );
    }

    @Override
    public void consumePurchase(Activity activity, String purchaseDataJson, String productId, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        super.consumePurchase(activity, purchaseDataJson, productId, callback);
        // The listener does the settling; only a failure to list purchases is handled here, as
        // error 205.
        RuStoreBridge.fetchPurchases(new PurchaseCheckListener(this, activity, productId),
                new OnFailureListener() {
            @Override
            public void onFailure(Throwable throwable) {
                onPayError(activity,
                        205);
            }
        });
    }

    @Override
    public void pay(final Activity activity, final PayRequestBean bean, final IGWSdkAPICallback.ISdkPayCallback callback) {
        super.pay(activity, bean, callback);
        // productId and gatewayOrderId are this object's fields, read after super.pay returns, and
        // the gateway order id is sent to RuStore along with the purchase.
        RuStoreBridge.purchaseProduct(productId, gatewayOrderId, result -> {
                    if (result instanceof PaymentResult.Success) {
                        PurchaseInfo purchaseInfo = new PurchaseInfo();
                        PaymentResult.Success resultStatus = (PaymentResult.Success)result;
                        purchaseInfo.setReceipt(resultStatus.getPurchaseId());
                        purchaseInfo.setReceiptSignature(resultStatus.getInvoiceId());
                        // The purchase id becomes the receipt and the invoice id becomes the
                        // signature; true here is where consume passes false.
                        GatewayApi.verifyPurchase(activity, gatewayOrderId, purchaseInfo.getReceipt(), purchaseInfo.getReceiptSignature(), resultStatus.getSubscriptionToken(), true,
                                new PaymentObserver(this, activity, activity, purchaseInfo, bean));

                    } else if(result instanceof PaymentResult.Cancelled ) {
                        String purchaseId = ((PaymentResult.Cancelled) result).getPurchaseId();
                        Logger.info(tag+"startPay cancel with out callback purchaseId="+purchaseId);
                        // A cancelled purchase that already has an id is deleted in the
                        // background. onPayCancel is called right away and does not wait for the
                        // delete to finish.
                        if (!TextUtils.isEmpty(purchaseId)) {
                            RuStoreBridge.deletePurchase(purchaseId,
                                    r -> Logger.info( tag+"startPay delete purchase success"),
                                    error -> Logger.warning( tag+"startPay delete purchase failed"+error.getMessage()));
                        }
                        onPayCancel(activity);
                    } else {
                        Logger.info(tag+"startPay delete purchase : "+ result.toString());
                        // Any result that is neither Success nor Cancelled is handled as a
                        // Failure. Its purchase id, when present, is deleted the same way before
                        // code 206 is reported; a failure of the purchase task itself reports 205.
                        String purchaseId = ((PaymentResult.Failure) result).getPurchaseId();
                        if (!TextUtils.isEmpty(purchaseId)) {
                            RuStoreBridge.deletePurchase(purchaseId,
                                    r -> Logger.info( tag+"startPay delete purchase success"),
                                    error -> Logger.warning( tag+"startPay delete purchase failed"+error.getMessage()));
                        }
                        onPayFailure(activity,206);
                    }
                },
                throwable -> onPayFailure(activity , 205));
    }


    /**
     * The holder class builds the instance only when getInstance first reads INSTANCE.
     */
    static class InstanceHolder {
        private static RuPayImpl INSTANCE = new RuPayImpl();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Passes the intent to RuStoreBridge, which drops it when no client was created.
        RuStoreBridge.onNewIntent(intent);
    }
}
