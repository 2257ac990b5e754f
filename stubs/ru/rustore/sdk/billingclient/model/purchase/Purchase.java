// Stand-in for RuStore billing's purchase.
package ru.rustore.sdk.billingclient.model.purchase;

public class Purchase {
    private final String purchaseId;
    private final String productId;
    private final String invoiceId;
    private final String orderId;
    private PurchaseState purchaseState;

    public Purchase(String purchaseId, String productId, String invoiceId, String orderId, PurchaseState purchaseState) {
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.invoiceId = invoiceId;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getProductId() {
        return productId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    /**
     * Only subscriptions carry a token; the game sells one-time products.
     */
    public String getSubscriptionToken() {
        return null;
    }

    public PurchaseState getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(PurchaseState purchaseState) {
        this.purchaseState = purchaseState;
    }

    @Override
    public String toString() {
        return "Purchase{" + purchaseId + ", " + productId + ", order " + orderId + ", " + purchaseState + "}";
    }
}
