package com.wellevia.global.core.moudle.pay.samsung;

import android.app.Activity;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.wellevia.global.core.moudle.record.PayRecordManager;
import com.wellevia.global.core.net.GatewayApi;

import java.util.ArrayList;

/**
 * Finds the item to consume in the owned list and verifies it with the gateway before consuming.
 */
class OwnedConsumeListener implements OnGetOwnedListListener {
    final SamsungPay samsungPay;
    final Activity activity;
    /**
     * Holds the purchaseToken passed to consumePurchase, which is compared against item IDs.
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

        if (code == 0) {
            if (purchaseVoList.isEmpty()) {
                samsungPay.onNoOwnedProducts(activity);
            } else {
                // Every consumable entry whose item ID matches starts its own verification. If
                // none match, no callback is made from here.
                for (OwnedProductVo productVo : purchaseVoList) {
                    if (productVo.getIsConsumable() && productVo.getItemId().equals(itemId)) {
                        PayRecordManager.getInstance().recordVerifyStart(samsungPay.getPlatformName(), itemId, samsungPay.recordExtra);
                        GatewayApi.verifyPurchase(activity,
                                samsungPay.gatewayOrderId,
                                productVo.getPurchaseId(),
                                productVo.getPurchaseId(),
                                false,
                                new OwnedConsumeObserver(this, activity, productVo));
                    }
                }
            }
        } else {
            // The failure is recorded under the current productId, not itemId.
            PayRecordManager.getInstance().recordOwnedListFailed(samsungPay.getPlatformName(), samsungPay.productId, code + "");
            samsungPay.onConsumeFailed(activity, code);
        }
    }
}
