// Stand-in for the publisher's payment gateway server. It knows the orders it created; a purchase
// verifies only against a known order not yet settled, with a receipt that settled no other order.
// Everything else is refused.
package com.wellevia.global.core.net;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.global.core.net.observer.base.BaseObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GatewayApi {
    public static final int ERROR_UNKNOWN_ORDER = 404;
    public static final int ERROR_NO_RECEIPT = 400;
    public static final int ERROR_ALREADY_SETTLED = 409;

    private static final Map<String, String> orders = new HashMap<>();
    private static final Map<String, String> settled = new HashMap<>();

    /**
     * Creates an order for a product, as the SDK does before it asks a channel to pay.
     */
    public static synchronized String createOrder(String productId) {
        String orderId = UUID.randomUUID().toString();
        orders.put(orderId, productId);
        return orderId;
    }

    public static void verifyPurchase(Context context, String gatewayOrderId, String receipt, String signature,
                                      boolean isNewPurchase, BaseObserver<Object> observer) {
        verifyPurchase(context, gatewayOrderId, receipt, signature, null, isNewPurchase, observer);
    }

    public static void verifyPurchase(Context context, String gatewayOrderId, String receipt, String signature,
                                      String purchaseJson, boolean isNewPurchase, BaseObserver<Object> observer) {
        int code;
        String message;
        synchronized (GatewayApi.class) {
            if (gatewayOrderId == null || !orders.containsKey(gatewayOrderId)) {
                code = ERROR_UNKNOWN_ORDER;
                message = "unknown order " + gatewayOrderId;
            } else if (TextUtils.isEmpty(receipt)) {
                code = ERROR_NO_RECEIPT;
                message = "no receipt";
            } else if (settled.containsKey(gatewayOrderId) || settled.containsValue(receipt)) {
                code = ERROR_ALREADY_SETTLED;
                message = "order or receipt already settled";
            } else {
                settled.put(gatewayOrderId, receipt);
                code = 0;
                message = null;
            }
        }
        if (code == 0) {
            observer.onNext(gatewayOrderId);
        } else {
            observer.onFailed(code, message);
        }
    }
}
