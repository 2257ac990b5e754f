// Stand-in for RuStore billing's purchase states.
package ru.rustore.sdk.billingclient.model.purchase;

public enum PurchaseState {
    CREATED,
    INVOICE_CREATED,
    PAID,
    CONSUMED
}
