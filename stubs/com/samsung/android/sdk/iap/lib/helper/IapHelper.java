// Stand-in for Samsung's IAP helper and the Galaxy Store behind it (neither is here). The store
// sells what the seller's console lists in `catalog` and answers unpaid: a payment ends cancelled
// (code 1). Only a test may set `paid`, and then a payment leaves an owned purchase to consume.
// Test mode is only recorded: it pays nothing either.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Every method here calls its listener before returning; Samsung's helper answers later, once its
 * store service replies.
 */
public class IapHelper {
    private static final String TAG = "IapHelper";
    public static final List<ProductVo> catalog = new ArrayList<>();
    public static boolean paid = false;
    private static final List<OwnedProductVo> owned = new ArrayList<>();
    private static final IapHelper INSTANCE = new IapHelper();

    private boolean testMode = false;

    public static IapHelper getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Samsung's setOperationMode takes an OperationMode value rather than a boolean.
     */
    public void setOperationMode(boolean testMode) {
        this.testMode = testMode;
        Log.i(TAG, "operation mode " + (testMode ? "test" : "production"));
    }

    private static ErrorVo ok() {
        return new ErrorVo(0, "");
    }

    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        List<String> ids = Arrays.asList(productIds.split(","));
        ArrayList<ProductVo> found = new ArrayList<>();
        for (ProductVo product : catalog) {
            if (ids.contains(product.getItemId())) {
                found.add(product);
            }
        }
        listener.onGetProducts(ok(), found);
    }

    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        boolean listed = false;
        for (ProductVo product : catalog) {
            listed |= product.getItemId().equals(itemId);
        }
        if (!listed) {
            listener.onPayment(new ErrorVo(-1, "item " + itemId + " is not sold"), null);
        } else if (!paid) {
            listener.onPayment(new ErrorVo(1, "payment cancelled"), null);
        } else {
            String purchaseId = UUID.randomUUID().toString();
            owned.add(new OwnedProductVo(itemId, purchaseId, passThroughParam));
            listener.onPayment(ok(), new PurchaseVo(purchaseId));
        }
    }

    public void getOwnedList(OnGetOwnedListListener listener) {
        listener.onGetOwnedProducts(ok(), new ArrayList<>(owned));
    }

    /**
     * Matches one whole purchase id; Samsung's takes a comma-separated list of ids, which here
     * matches nothing and fails.
     */
    public void consumePurchasedItems(String purchaseId, OnConsumePurchasedItemsListener listener) {
        for (OwnedProductVo product : owned) {
            if (product.getPurchaseId().equals(purchaseId)) {
                owned.remove(product);
                listener.onConsumePurchasedItems(ok(), new ArrayList<>(Arrays.asList(new ConsumeVo())));
                return;
            }
        }
        listener.onConsumePurchasedItems(new ErrorVo(-1, "purchase " + purchaseId + " is not owned"), new ArrayList<>());
    }
}
