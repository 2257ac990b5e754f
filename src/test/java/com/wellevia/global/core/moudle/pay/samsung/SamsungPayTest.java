/*
 * Drives SamsungPay through query, pay, consume and the owned-items query against the IapHelper
 * stub, whose catalog, paid flag and owned purchases are static and outlast each test. setUp lists
 * a fresh product and inits the payer; tearDown clears paid. leaveOneOwnedPurchase pays the store
 * directly, leaving an owned purchase that SamsungPay never heard of, which the consume and
 * owned-query tests then settle.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.unity3d.player.UnityPlayerActivity;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.moudle.pay.PayEvents;
import com.wellevia.global.core.net.GatewayApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * SamsungPay driven as the publisher SDK drives it. Each test leaves nothing owned behind, as the
 * owned query takes the first owned item.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungPayTest {
    private final SamsungPay pay = SamsungPay.getInstance();
    private final PayEvents events = new PayEvents();
    private Activity activity;
    private String product;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        product = "gem_" + UUID.randomUUID();
        IapHelper.catalog.add(new ProductVo(product, "gems", "a pack of gems", 1.99, "$1.99", "USD"));
        pay.init(activity, new InitParam());
    }

    @After
    public void tearDown() {
        // paid is static; left true, later payments in other tests would be paid.
        IapHelper.paid = false;
    }

    private PayRequestBean bean(String gatewayOrderId) {
        return new PayRequestBean(product, "player-1", gatewayOrderId, true);
    }

    /** The store took the payment for this order, but the app never heard back; gives its purchase id. */
    private String leaveOneOwnedPurchase(String gatewayOrderId) {
        // A one-element array, as the lambda cannot assign a local; the stub calls the listener
        // before startPayment returns, so the id is set by the return.
        String[] purchaseId = new String[1];
        IapHelper.paid = true;
        // The pass-through JSON carries the gateway order id; the listener ignores errorVo, as the
        // product is listed and paid is true, so purchase is not null.
        IapHelper.getInstance(activity).startPayment(product, "{\"gatewayOrderId\":\"" + gatewayOrderId + "\"}",
                (errorVo, purchase) -> purchaseId[0] = purchase.getPurchaseId());
        IapHelper.paid = false;
        return purchaseId[0];
    }

    @Test
    public void queryGivesPricesInMicroUnits() {
        // 2.01 * 10^6 is 2009999.9999999998 in doubles.
        IapHelper.catalog.add(new ProductVo(product + "_2", "gems", "two packs of gems", 2.01, "$2.01", "USD"));
        // A truncating conversion would give 2009999 for 2.01; the expected 2010000 shows the
        // price is rounded to micro units, as 1.99 gives 1990000.
        pay.querySkuDetails(activity, Arrays.asList(product, product + "_2", "not_sold"), false, events);

        // not_sold is skipped; the stub returns products in catalog order, so the 1.99 one comes
        // first.
        assertEquals(2, events.products.size());
        assertEquals("1990000", events.products.get(0).getPrice());
        assertEquals("2010000", events.products.get(1).getPrice());
    }

    @Test
    public void unpaidPaymentIsCancelled() {
        // paid is false, so the stub answers with error code 1.
        pay.pay(activity, bean(GatewayApi.createOrder(product)), events);

        assertEquals(Collections.singletonList("onPayCancel"), events.events);
    }

    @Test
    public void paidPaymentIsVerifiedConsumedAndSucceeds() {
        IapHelper.paid = true;
        String order = GatewayApi.createOrder(product);
        pay.pay(activity, bean(order), events);
        // onNoPurchase shows the successful pay already consumed the purchase.
        pay.consumePurchase(activity, "", product, events);

        assertEquals(Arrays.asList("onPaySuccess", "onNoPurchase"), events.events);
        assertTrue(PayEvents.records().contains(
                "consume|samsung|" + product + "|player-1|" + order + "|success|"));
    }

    @Test
    public void ownedQueryVerifiesAndConsumesTheOwnedPurchaseUnderItsOwnOrder() {
        leaveOneOwnedPurchase(GatewayApi.createOrder(product));
        // Another payment takes another order, which the owned purchase must not settle.
        String next = GatewayApi.createOrder(product);
        pay.pay(activity, bean(next), events);
        // A consume for another item finds nothing to consume.
        pay.consumePurchase(activity, "", "not_sold", events);

        // The first query verifies and consumes the owned purchase, giving onConsumeSuccess; the
        // second finds nothing owned and gives onNoPurchase.
        pay.queryOwnedProducts(activity, "startup");
        pay.queryOwnedProducts(activity, "startup");
        IapHelper.paid = true;
        // The same order next now pays, so the owned purchase did not settle it.
        pay.pay(activity, bean(next), events);

        assertEquals(Arrays.asList("onPayCancel", "onNoPurchase", "onConsumeSuccess", "onNoPurchase", "onPaySuccess"), events.events);
    }

    @Test
    public void consumeFindsTheOwnedPurchaseByPurchaseIdOrItemId() {
        String purchaseId = leaveOneOwnedPurchase(GatewayApi.createOrder(product));
        pay.consumePurchase(activity, "", purchaseId, events);
        leaveOneOwnedPurchase(GatewayApi.createOrder(product));
        // The first consume matched by purchase id, this one by item id.
        pay.consumePurchase(activity, "", product, events);

        assertEquals(Arrays.asList("onConsumeSuccess", "onConsumeSuccess"), events.events);
    }
}
