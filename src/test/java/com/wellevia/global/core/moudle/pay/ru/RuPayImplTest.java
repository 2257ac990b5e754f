/*
 * Drives RuPayImpl through query, pay and consume against the RuStore billing client, whose
 * catalog and paid flag are static fields a test sets. setUp lists a fresh product, sets a console
 * application id and inits the payer again before every test. tearDown clears paid so that one
 * test's paid store does not carry into the next. Gateway order ids come from
 * GatewayApi.createOrder, and PayEvents collects each callback as a string and keeps records the
 * tests look up.
 */
package com.wellevia.global.core.moudle.pay.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.moudle.pay.PayEvents;
import com.wellevia.global.core.net.GatewayApi;
import com.wellevia.global.login.LoginManager;
import com.wellevia.global.login.bean.ConsoleConfig;
import com.wellevia.global.login.bean.RuStoreConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;
import ru.rustore.sdk.billingclient.model.product.Product;

/**
 * RuPayImpl driven as the publisher SDK drives it. The store keeps its purchases for the whole run,
 * so every test sells its own product.
 */
@RunWith(RobolectricTestRunner.class)
public class RuPayImplTest {
    private final RuPayImpl pay = RuPayImpl.getInstance();
    private final PayEvents events = new PayEvents();
    private Activity activity;
    private String product;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // For example gem_ followed by a random UUID; the catalog is never cleared, so it gains
        // one product per test.
        product = "gem_" + UUID.randomUUID();
        // Listed at 150 RUB; the query test expects it back as 1500000, which is 150 times 10000.
        RuStoreBillingClient.catalog.add(new Product(product, "gems", "a pack of gems", 150, "150 RUB", "RUB"));
        LoginManager.getInstance().setRuStoreConfig(new RuStoreConfig(new ConsoleConfig("2063500001")));
        pay.init(activity, new InitParam());
    }

    @After
    public void tearDown() {
        // paid is static; left true, the next test's unpaid payment would be taken as paid.
        RuStoreBillingClient.paid = false;
    }

    private PayRequestBean bean(String gatewayOrderId) {
        return new PayRequestBean(product, "player-1", gatewayOrderId, false);
    }

    @Test
    public void queryScalesThePriceBy10000AndSkipsUnlistedProducts() {
        // not_sold is in no catalog entry, so one product comes back, not two.
        pay.querySkuDetails(activity, Arrays.asList(product, "not_sold"), false, events);

        assertEquals(1, events.products.size());
        assertEquals("1500000", events.products.get(0).getPrice());
    }

    @Test
    public void unpaidPurchaseIsCancelledAndDeleted() {
        pay.pay(activity, bean(GatewayApi.createOrder(product)), events);
        // The pay was cancelled, so this consume finds no purchase left to settle.
        pay.consumePurchase(activity, "", product, events);

        assertEquals(Arrays.asList("onPayCancel", "onNoPurchase"), events.events);
    }

    @Test
    public void paidPurchaseIsVerifiedConfirmedAndSucceeds() {
        RuStoreBillingClient.paid = true;
        String order = GatewayApi.createOrder(product);
        pay.pay(activity, bean(order), events);
        pay.consumePurchase(activity, "", product, events);

        assertEquals(Arrays.asList("onPaySuccess", "onNoPurchase"), events.events);
        // A verified success carries the receipt signature in the purchase info.
        assertNotNull(events.purchaseInfo.getReceiptSignature());
        assertTrue(PayEvents.records().contains(
                "record|ru|" + product + "|player-1|" + order + "|success|"));
    }

    @Test
    public void paidPurchaseTheGatewayRefusedIsSettledByALaterConsume() {
        RuStoreBillingClient.paid = true;
        // createOrder never gave this id, so the gateway refuses it with ERROR_UNKNOWN_ORDER,
        // which the later full list shows as 404, while the store keeps the paid purchase.
        pay.pay(activity, bean("forged-order"), events);
        assertEquals(Collections.singletonList("onPayFailed " + GatewayApi.ERROR_UNKNOWN_ORDER), events.events);

        // The next order is left unpaid; its consume finds the paid purchase, verifies and confirms it.
        RuStoreBillingClient.paid = false;
        pay.pay(activity, bean(GatewayApi.createOrder(product)), events);
        // This consume finds the paid purchase of the refused order and confirms it, giving
        // onConsumeSuccess; the next one finds nothing and gives onNoPurchase.
        pay.consumePurchase(activity, "", product, events);
        pay.consumePurchase(activity, "", product, events);

        assertEquals(Arrays.asList("onPayFailed 404", "onPayCancel", "onConsumeSuccess", "onNoPurchase"), events.events);
        assertTrue(PayEvents.records().contains("paid|ru|" + product + "|player-1"));
    }

    @Test
    public void aProductTheStoreDoesNotSellFailsWith206() {
        // A product not in the catalog, with an order the gateway did issue, so only the store can
        // refuse it.
        pay.pay(activity, new PayRequestBean("not_sold", "player-1", GatewayApi.createOrder("not_sold"), false), events);

        assertEquals(Collections.singletonList("onPayFailed 206"), events.events);
    }

    @Test
    public void consumeDeletesAnUnpaidPurchaseAndReports202() {
        // A purchase the player left before paying stays created in the store.
        RuStoreBillingClientFactory.INSTANCE.create(activity, "2063500001", "mhxzxsea", null, RuStoreBridge.loggerFactory, false)
                .getPurchases().purchaseProduct(product, "left-order");

        // A consume for another product finds no purchase of its own among the listed ones.
        pay.consumePurchase(activity, "", "not_sold", events);
        // The first consume for this product finds the unpaid purchase, deletes it and reports
        // 202; the second then finds nothing.
        pay.consumePurchase(activity, "", product, events);
        pay.consumePurchase(activity, "", product, events);

        assertEquals(Arrays.asList("onNoPurchase", "onConsumeFailed 202", "onNoPurchase"), events.events);
    }
}
