/*
 * Handles the owned-purchase list fetched for a consume request. It picks out the consumable
 * entries that match the requested token and sends each one to the gateway for verification, using
 * the order ID stored in its pass-through data. Each verification result goes to its own
 * OwnedConsumeObserver. An empty list or no match reports that nothing is owned. A failed list
 * query is recorded and reported as a consume failure with the SDK's code. The SamsungPay instance
 * and activity kept here are read later by the observer and by its consume listener.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.app.Activity;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.wellevia.global.core.moudle.record.PayRecordManager;
import com.wellevia.global.core.net.GatewayApi;

import java.util.ArrayList;

class OwnedConsumeListener implements OnGetOwnedListListener {
    final SamsungPay samsungPay;
    final Activity activity;
    /**
     * Holds the purchaseToken passed to consumePurchase, which is compared against purchase IDs
     * and item IDs.
     */
    final String itemId;

    OwnedConsumeListener(SamsungPay samsungPay, Activity activity, String itemId) {
        this.samsungPay = samsungPay;
        this.activity = activity;
        this.itemId = itemId;
    }

    @Override
    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> purchaseVoList) {
        int code = errorVo.getErrorCode();

        // Only code 0 counts as success; any other code ignores the list.
        if (code == 0) {
            if (purchaseVoList.isEmpty()) {
                samsungPay.onNoOwnedProducts(activity);
            } else {
                // Every consumable entry whose purchase ID or item ID matches starts its own
                // verification, under the order it was paid for. If none match, there is no
                // purchase to consume.
                boolean found = false;
                for (OwnedProductVo productVo : purchaseVoList) {
                    // The token is tested against both IDs, so a token equal to an item ID can
                    // select several purchases of the same product, each verified and consumed
                    // separately.
                    if (productVo.getIsConsumable() && (productVo.getPurchaseId().equals(itemId) || productVo.getItemId().equals(itemId))) {
                        found = true;
                        // The start is recorded under the item ID, whereas OwnedProductsListener
                        // records the purchase ID.
                        PayRecordManager.getInstance().recordVerifyStart(samsungPay.getPlatformName(), productVo.getItemId(), samsungPay.recordExtra);
                        GatewayApi.verifyPurchase(activity,
                                SamsungPay.gatewayOrderIdOf(productVo),
                                productVo.getPurchaseId(),
                                productVo.getPurchaseId(),
                                false,
                                new OwnedConsumeObserver(this, activity, productVo));
                    }
                }
                if (!found) {
                    samsungPay.onNoOwnedProducts(activity);
                }
            }
        } else {
            // The failure is recorded against samsungPay.productId rather than the token being
            // consumed.
            PayRecordManager.getInstance().recordOwnedListFailed(samsungPay.getPlatformName(), samsungPay.productId, code + "");
            samsungPay.onConsumeFailed(activity, code);
        }
    }
}
