// Stand-in for RuStore billing's logger factory type, which the app provides.
package ru.rustore.sdk.billingclient.provider.logger;

public interface ExternalPaymentLoggerFactory {
    ExternalPaymentLogger create(String tag);
}
