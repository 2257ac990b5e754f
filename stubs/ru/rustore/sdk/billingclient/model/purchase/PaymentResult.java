// Stand-in for RuStore billing's payment outcomes.
package ru.rustore.sdk.billingclient.model.purchase;

public abstract class PaymentResult {
    private final String purchaseId;

    PaymentResult(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public static final class Success extends PaymentResult {
        private final String invoiceId;

        public Success(String purchaseId, String invoiceId) {
            super(purchaseId);
            this.invoiceId = invoiceId;
        }

        public String getInvoiceId() {
            return invoiceId;
        }

        public String getSubscriptionToken() {
            return null;
        }
    }

    public static final class Cancelled extends PaymentResult {
        public Cancelled(String purchaseId) {
            super(purchaseId);
        }
    }

    public static final class Failure extends PaymentResult {
        public Failure(String purchaseId) {
            super(purchaseId);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + purchaseId + "}";
    }
}
