/*
 * Decides what to do with the store's current purchases when a consume call asks to settle one
 * product. The first purchase that matches productId and is in a created, invoice-created or paid
 * state ends the scan. An unfinished purchase is deleted and reported as an error. A paid purchase
 * is marked paid and sent to the gateway for verification, then handed to PurchaseConfirmObserver,
 * which reads this listener's payImpl and activity.
 */
package com.wellevia.global.core.moudle.pay.ru;

import android.app.Activity;

import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.global.base.utils.Logger;
import com.wellevia.global.core.net.GatewayApi;
import com.wellevia.global.core.moudle.record.PayRecordManager;

import java.util.List;

import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.core.tasks.OnSuccessListener;

/**
 * Settles one stored purchase for productId during consume. Purchases for other products, or
 * without a purchase id, are skipped; when none is settled, onNoPurchase reports it.
 */
class PurchaseCheckListener implements OnSuccessListener<List<Purchase>> {

    final Activity activity;
    final String productId;
    final RuPayImpl payImpl;

    PurchaseCheckListener(RuPayImpl ruPayImpl, Activity activity, String productId) {
        this.payImpl = ruPayImpl;
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onSuccess(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            payImpl.onNoPurchase(activity);
            return;
        }
        // Matching purchases in any state other than the three handled below do not stop the loop,
        // so a later entry can still be settled.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseId() == null) {
                continue;
            }
            if (!purchase.getProductId().equals(productId)) {
                continue;
            }
            if (purchase.getPurchaseState() == PurchaseState.CREATED ||
                    purchase.getPurchaseState() == PurchaseState.INVOICE_CREATED) {
                Logger.info("---RuPayImpl---replenishment delete purchase : "+purchase.toString());
                // Both outcomes report an error: 202 once the delete succeeds, 203 when it fails.
                // The return right after keeps onNoPurchase from firing as well.
                RuStoreBridge.deletePurchase(purchase.getPurchaseId(),
                        result -> payImpl.onPayError(activity, 202),
                        throwable -> payImpl.onPayError(activity, 203)
                );
                return;
            } else if (purchase.getPurchaseState() == PurchaseState.PAID) {
                Logger.info("---RuPayImpl---replenishment confirm purchase : "+purchase.toString());
                PayRecordManager.getInstance().markPaid(payImpl.getChannel(), productId, payImpl.uid);
                PurchaseInfo purchaseInfo = new PurchaseInfo();
                // The purchase id becomes the receipt and the invoice id becomes the signature,
                // built the same way as in pay, so PurchaseConfirmObserver can confirm by receipt.
                purchaseInfo.setReceipt(purchase.getPurchaseId());
                purchaseInfo.setReceiptSignature(purchase.getInvoiceId());
                // This call passes false where pay passes true in the same argument position.
                GatewayApi.verifyPurchase(activity, payImpl.gatewayOrderId, purchaseInfo.getReceipt(), purchaseInfo.getReceiptSignature(), purchase.getSubscriptionToken(), false,
                        new PurchaseConfirmObserver( this, activity, purchaseInfo));
                return;
            }
        }
        payImpl.onNoPurchase(activity);
    }
}
