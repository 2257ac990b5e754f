// Stand-in for the RuStore billing client factory: see RuStoreBillingClient.
package ru.rustore.sdk.billingclient;

import android.content.Context;

import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLoggerFactory;

public final class RuStoreBillingClientFactory {
    public static final RuStoreBillingClientFactory INSTANCE = new RuStoreBillingClientFactory();

    private RuStoreBillingClientFactory() {
    }

    public RuStoreBillingClient create(Context context, String consoleApplicationId, String deeplinkScheme,
                                       Object themeProvider, ExternalPaymentLoggerFactory loggerFactory,
                                       boolean debugLogs) {
        return new RuStoreBillingClient(consoleApplicationId, loggerFactory.create("RuStoreBillingClient"));
    }
}
