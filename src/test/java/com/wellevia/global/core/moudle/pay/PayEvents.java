/*
 * Collects payment-channel callbacks: each one is printed with a two-space indent and appended to
 * events, and the product list and purchase info from successes are kept for later checks.
 */
package com.wellevia.global.core.moudle.pay;

import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The publisher SDK's side of the channel callbacks: keeps each result in order, and prints it.
 */
public class PayEvents implements IGWSdkAPICallback.ISdkSkuDetailsCallback, IGWSdkAPICallback.ISdkPayCallback,
        IGWSdkAPICallback.ISdkConsumeCallback {
    /**
     * Callback names in arrival order; failures add only their code.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * The last product list from onSkuDetailsSuccess; null until one arrives.
     */
    public List<Product> products;
    /**
     * The last purchase from onPaySuccess; null until one arrives.
     */
    public PurchaseInfo purchaseInfo;

    /** The pay records written so far, as the SDK's record store logs them. */
    public static List<String> records() {
        // Builds a new list from every message logged under the PayRecord tag, so each call sees
        // all the records written so far.
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PayRecord")) {
            records.add(item.msg);
        }
        return records;
    }

    private void add(String event) {
        System.out.println("  callback " + event);
        events.add(event);
    }

    @Override
    public void onSkuDetailsSuccess(List<Product> products) {
        this.products = products;
        add("onSkuDetailsSuccess " + products);
    }

    @Override
    public void onSkuDetailsFailed(int code, String message) {
        // The failure message is not kept; only the code is recorded.
        add("onSkuDetailsFailed " + code);
    }

    @Override
    public void onPaySuccess(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        add("onPaySuccess");
    }

    @Override
    public void onPayCancel() {
        add("onPayCancel");
    }

    @Override
    public void onPayFailed(int code) {
        add("onPayFailed " + code);
    }

    @Override
    public void onConsumeSuccess() {
        add("onConsumeSuccess");
    }

    @Override
    public void onConsumeFailed(int code) {
        add("onConsumeFailed " + code);
    }

    @Override
    public void onNoPurchase() {
        add("onNoPurchase");
    }
}
