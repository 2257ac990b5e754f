/*
 * Adapts the Samsung in-app purchase SDK, through SamsungIapHelper, to the BasePay operations,
 * with one shared instance. Each operation first calls the BasePay version and then starts an SDK
 * call whose listener carries this instance and the activity. A payment runs through
 * PaymentListener, PaymentRecordObserver and PaymentConsumeResultListener. A consume runs through
 * OwnedConsumeListener, OwnedConsumeObserver and PurchasedConsumeResultListener, and a restore
 * through OwnedProductsListener. Those listeners read productId, gatewayOrderId and recordExtra
 * from this instance when results arrive, not when the call starts.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.app.Activity;

import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.moudle.pay.BasePay;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SamsungPay extends BasePay {
    /**
     * The holder class is initialized, and the instance created, on the first call.
     */
    public static SamsungPay getInstance() {
        return SingletonHolder.INSTANCE;
    }


    @Override
    public String getPlatformName() {
        return "samsung";
    }

    @Override
    public void initialize(Activity activity, InitParam param) {
        // The InitParam is not used; only the activity reaches SamsungIapHelper.init.
        SamsungIapHelper.init(activity);
    }

    @Override
    public void queryOwnedProducts(Activity activity, String tag) {
        super.queryOwnedProducts(activity, tag);

        SamsungIapHelper.getOwnedList(new OwnedProductsListener(this, activity));
    }

    @Override
    public void querySkuDetails(Activity activity, List<String> productIds, boolean inUse, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        super.querySkuDetails(activity, productIds, inUse, callback);


        // On success products keep the SDK's order and the requested IDs are passed on unchanged;
        // on error no list is built and the SDK's code and string go to onSkuDetailsFailed.
        SamsungIapHelper.getProductsDetails(productIds, (errorVo, productVoList) -> {
            int errorCode = errorVo.getErrorCode();
            if (errorCode == 0) {
                List<Product> products = new ArrayList<>();
                for (ProductVo productVo : productVoList) {
                    Product product = new Product();
                    product.setProductId(productVo.getItemId());
                    product.setDesc(productVo.getItemDesc());
                    product.setCurrency(productVo.getCurrencyCode());
                    // The price is sent in micro-units, rounded: 1.99 becomes 1990000.
                    product.setPrice(String.valueOf(Math.round(productVo.getItemPrice().doubleValue() * Math.pow(10.0, 6.0))));
                    product.setSymbolPrice(productVo.getItemPriceString());
                    product.setTitle(productVo.getItemName());
                    products.add(product);
                }

                onSkuDetailsSuccess(activity, productIds, products);
            } else {
                onSkuDetailsFailed(activity, productIds, errorCode, errorVo.getErrorString());
            }
        });
    }

    @Override
    public void consumePurchase(Activity activity, String product, String purchaseToken, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        super.consumePurchase(activity, product, purchaseToken, callback);

        // purchaseToken is looked up in the owned list as a purchase ID or an item ID.
        SamsungIapHelper.getOwnedList(new OwnedConsumeListener(this, activity, purchaseToken));
    }

    @Override
    public void requestPayment(Activity activity, PayRequestBean bean, IGWSdkAPICallback.ISdkPayCallback callback) {
        super.requestPayment(activity, bean, callback);

        // The sandbox flag is set from the request before every payment, so each payment uses its
        // own bean's setting.
        SamsungIapHelper.setSandboxMode(bean.isSandBox());
        // The current gatewayOrderId goes into the purchase's pass-through data under the key
        // gatewayOrderId, which is the key gatewayOrderIdOf later reads from owned purchases.
        SamsungIapHelper.startPayment(productId, buildPassThroughParam(Collections.singletonMap("gatewayOrderId", gatewayOrderId)), new PaymentListener(this, activity));
    }

    /**
     * The order a purchase was paid for, from the pass-through data requestPayment gave it; null
     * when it carries none.
     */
    static String gatewayOrderIdOf(OwnedProductVo purchase) {
        // Any exception, such as data that does not parse as JSON or lacks the key, yields null,
        // which is then passed on as the order ID.
        try {
            return new JSONObject(purchase.getPassThroughParam()).getString("gatewayOrderId");
        } catch (Exception e) {
            return null;
        }
    }

    static class SingletonHolder {
        /**
         * The single instance shared by every caller of getInstance.
         */
        private static SamsungPay INSTANCE = new SamsungPay();
    }
}
