// Stand-in for the RuStore billing client and the RuStore store behind it (neither is here). The
// store sells what its console lists in `catalog` and answers unpaid: a purchase is left created
// and cancelled. Only a test may set `paid`, and then a purchase is paid. Purchases live with the
// store, so they outlast a client.
package ru.rustore.sdk.billingclient;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger;
import ru.rustore.sdk.core.tasks.Task;

public class RuStoreBillingClient {
    public static final List<Product> catalog = new ArrayList<>();
    public static boolean paid = false;
    private static final List<Purchase> purchases = new ArrayList<>();

    private final String consoleApplicationId;
    private final ExternalPaymentLogger logger;

    RuStoreBillingClient(String consoleApplicationId, ExternalPaymentLogger logger) {
        this.consoleApplicationId = consoleApplicationId;
        this.logger = logger;
    }

    public ProductsUseCase getProducts() {
        return new ProductsUseCase();
    }

    public PurchasesUseCase getPurchases() {
        return new PurchasesUseCase();
    }

    public void onNewIntent(Intent intent) {
        logger.i(null, () -> "onNewIntent " + intent);
    }

    private <T> Task<T> answer(String request, T result) {
        if (TextUtils.isEmpty(consoleApplicationId)) {
            logger.e(null, () -> request + ": no application for console id '" + consoleApplicationId + "'");
            return Task.failure(new IllegalStateException("application not found"));
        }
        logger.i(null, () -> request + " -> " + result);
        return Task.success(result);
    }

    private static Purchase find(String purchaseId) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseId().equals(purchaseId)) {
                return purchase;
            }
        }
        return null;
    }

    public class ProductsUseCase {
        public Task<List<Product>> getProducts(List<String> productIds) {
            List<Product> found = new ArrayList<>();
            for (Product product : catalog) {
                if (productIds.contains(product.getProductId())) {
                    found.add(product);
                }
            }
            return answer("getProducts " + productIds, found);
        }
    }

    public class PurchasesUseCase {
        public Task<List<Purchase>> getPurchases() {
            List<Purchase> open = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != PurchaseState.CONSUMED) {
                    open.add(purchase);
                }
            }
            return answer("getPurchases", open);
        }

        public Task<PaymentResult> purchaseProduct(String productId, String orderId) {
            boolean listed = false;
            for (Product product : catalog) {
                listed |= product.getProductId().equals(productId);
            }
            if (!listed) {
                return answer("purchaseProduct " + productId, new PaymentResult.Failure(null));
            }
            String purchaseId = UUID.randomUUID().toString();
            if (!paid) {
                purchases.add(new Purchase(purchaseId, productId, null, orderId, PurchaseState.CREATED));
                return answer("purchaseProduct " + productId, new PaymentResult.Cancelled(purchaseId));
            }
            String invoiceId = UUID.randomUUID().toString();
            purchases.add(new Purchase(purchaseId, productId, invoiceId, orderId, PurchaseState.PAID));
            return answer("purchaseProduct " + productId, new PaymentResult.Success(purchaseId, invoiceId));
        }

        public Task<Unit> confirmPurchase(String purchaseId) {
            Purchase purchase = find(purchaseId);
            if (purchase == null || purchase.getPurchaseState() != PurchaseState.PAID) {
                return Task.failure(new IllegalStateException("no paid purchase " + purchaseId));
            }
            purchase.setPurchaseState(PurchaseState.CONSUMED);
            return answer("confirmPurchase " + purchaseId, Unit.INSTANCE);
        }

        public Task<Unit> deletePurchase(String purchaseId) {
            Purchase purchase = find(purchaseId);
            if (purchase == null || purchase.getPurchaseState() == PurchaseState.PAID
                    || purchase.getPurchaseState() == PurchaseState.CONSUMED) {
                return Task.failure(new IllegalStateException("no unpaid purchase " + purchaseId));
            }
            purchases.remove(purchase);
            return answer("deletePurchase " + purchaseId, Unit.INSTANCE);
        }
    }
}
