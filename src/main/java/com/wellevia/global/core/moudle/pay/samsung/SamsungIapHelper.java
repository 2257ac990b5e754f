/*
 * Wraps one stored IapHelper in static methods. init stores the instance obtained for an activity,
 * and every other method forwards to that field, so calling any of them before init throws a
 * NullPointerException.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.app.Activity;
import android.text.TextUtils;

import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;

import java.util.List;

/**
 * Static access to Samsung's IAP helper for SamsungPay and its listeners. init must run first.
 */
public class SamsungIapHelper {
    private static IapHelper iapHelper;

    public static void init(Activity activity) {
        // Each call overwrites the static field, and later calls go to the helper stored last.
        iapHelper = IapHelper.getInstance(activity);
    }

    public static void setSandboxMode(boolean sandbox) {
        iapHelper.setOperationMode(sandbox);
    }

    public static void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        iapHelper.startPayment(itemId, passThroughParam, listener);
    }

    public static void getOwnedList(OnGetOwnedListListener listener) {
        iapHelper.getOwnedList(listener);
    }

    /**
     * Samsung takes the item ids as one comma-separated string.
     */
    public static void getProductsDetails(List<String> productIds, OnGetProductsDetailsListener listener) {
        // For example, [coins_100, vip_month] becomes "coins_100,vip_month", and an empty list
        // gives an empty string.
        iapHelper.getProductsDetails(TextUtils.join(",", productIds), listener);
    }

    public static void consumePurchasedItems(String purchaseId, OnConsumePurchasedItemsListener listener) {
        iapHelper.consumePurchasedItems(purchaseId, listener);
    }
}
