// Stand-in for Samsung IAP's owned (paid, not yet consumed) purchase.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {
    private final String itemId;
    private final String purchaseId;
    private final String passThroughParam;

    public OwnedProductVo(String itemId, String purchaseId, String passThroughParam) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
        this.passThroughParam = passThroughParam;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    /**
     * The game sells consumable items only.
     */
    public boolean getIsConsumable() {
        return true;
    }
}
