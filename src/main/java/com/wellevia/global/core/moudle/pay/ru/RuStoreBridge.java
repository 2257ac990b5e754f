/*
 * Wraps one static RuStore billing client and exposes its product and purchase calls to the pay
 * classes. initClient must run first. Every other method checks the client and, when it is null,
 * returns without calling either listener, so the caller gets no result at all. Each call attaches
 * the given success and failure listeners to the task the client returns. Log output from the
 * store SDK is sent to the app's Logger through RuStoreLogger.
 */
package com.wellevia.global.core.moudle.pay.ru;

import android.app.Activity;
import android.content.Intent;

import com.wellevia.global.base.utils.Logger;

import java.util.List;

import kotlin.jvm.functions.Function0;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger;
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLoggerFactory;
import ru.rustore.sdk.core.tasks.OnFailureListener;
import ru.rustore.sdk.core.tasks.OnSuccessListener;

public class RuStoreBridge {

    /**
     * Set once by initClient and shared by all callers; nothing here resets it.
     */
    private static RuStoreBillingClient client = null;

    /**
     * The factory ignores the tag it is given and builds a logger with a fixed tag.
     */
    static final ExternalPaymentLoggerFactory loggerFactory = tag -> new RuStoreLogger("---RuStorePayImpl---");

    static void deletePurchase(String receipt, OnSuccessListener callback,
                               OnFailureListener throwableCallback) {
        if (client != null) {
            // The argument is a purchase id; pay and PurchaseCheckListener both pass purchase ids
            // here.
            client.getPurchases().deletePurchase(receipt)
                    .addOnSuccessListener(callback)
                    .addOnFailureListener(throwableCallback);
        }
    }

    static void initClient(Activity activity, String consoleApplicationId, String deeplinkScheme, boolean debug) {
        // Only the first call creates the client; later calls keep it, whatever ids or scheme they
        // pass.
        if (client == null) {
            client = RuStoreBillingClientFactory.INSTANCE.create(activity,
                consoleApplicationId, deeplinkScheme, null, loggerFactory,
                debug
            );
        }
    }

    static void fetchProducts(List<String> productId,
                              OnSuccessListener<List<Product>> callback,
                              OnFailureListener throwableCallback) {
        if (client != null) {
            client.getProducts().getProducts(productId)
                    .addOnSuccessListener(callback)
                    .addOnFailureListener(throwableCallback);
        }
    }

    static void fetchPurchases(OnSuccessListener<List<Purchase>> callback,
                               OnFailureListener throwableCallback) {
        if (client != null) {
            client.getPurchases().getPurchases()
                    .addOnSuccessListener(callback)
                    .addOnFailureListener(throwableCallback);
        }
    }

    /**
     * Called after gateway verification by both PaymentObserver and PurchaseConfirmObserver.
     */
    static void confirmPurchase(String purchaseId, OnSuccessListener callback,
                          OnFailureListener throwableCallback) {
        if (client != null) {
            client.getPurchases().confirmPurchase(purchaseId)
                    .addOnSuccessListener(callback)
                    .addOnFailureListener(throwableCallback);
        }
    }

    static void purchaseProduct(String productId, String orderId,
                           OnSuccessListener<PaymentResult> callback,
                           OnFailureListener throwableCallback) {
        if (client != null) {
            // orderId is the gateway order id that pay passes in.
            client.getPurchases().purchaseProduct(productId, orderId)
                    .addOnSuccessListener(callback)
                    .addOnFailureListener(throwableCallback);
        }
    }

    public static void onNewIntent(Intent intent) {
        if(client != null) {
            client.onNewIntent(intent);
        }
    }

    static class RuStoreLogger implements ExternalPaymentLogger {

        /**
         * The tag is not stored; every log line uses its own fixed prefix.
         */
        public RuStoreLogger(String tag) {

        }

        /**
         * Each level evaluates the lazy message and forwards only that text. The throwable is not
         * passed on, and d and i both go to Logger.info.
         */
        @Override
        public void d(Throwable throwable, Function0<String> message) {
            Logger.info("---RuStoreSDKApi---log error msg : "+message.invoke());
        }

        @Override
        public void e(Throwable throwable, Function0<String> message) {
            Logger.error("---RuStoreSDKApi---log error msg : "+message.invoke());
        }

        @Override
        public void i(Throwable throwable, Function0<String> message) {
            Logger.info("---RuStoreSDKApi---log error msg : "+message.invoke());
        }

        @Override
        public void v(Throwable throwable, Function0<String> message) {
            Logger.verbose("---RuStoreSDKApi---log error msg : "+message.invoke());
        }

        @Override
        public void w(Throwable throwable, Function0<String> message) {
            Logger.warning("---RuStoreSDKApi---log error msg : "+message.invoke());
        }
    }
}
