/*
 * Runs both payment channels end to end on a launched activity, with no assertions. Each channel
 * singleton is initialised, queried for one product, asked to pay for an order from GatewayApi and
 * then to consume it. Every callback is printed and kept by a separate PayEvents for each channel.
 * Both store catalogs and the RuStore console config are seeded before either channel starts.
 */
package com.wellevia.global.core.moudle.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.unity3d.player.UnityPlayerActivity;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.moudle.pay.ru.RuPayImpl;
import com.wellevia.global.core.moudle.pay.samsung.SamsungPay;
import com.wellevia.global.core.net.GatewayApi;
import com.wellevia.global.login.LoginManager;
import com.wellevia.global.login.bean.ConsoleConfig;
import com.wellevia.global.login.bean.RuStoreConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.model.product.Product;

/**
 * Plays the publisher SDK's part for both payment channels: init, product query, pay, consume and
 * (Samsung) the owned query, printing each callback. The stores answer unpaid.
 * Run it with: mvn -B test -Dtest=PayChannelsExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsExample {
    /**
     * One product id is listed in both catalogs and used for every query and order.
     */
    private static final String PRODUCT = "gem_60";

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // What the stores' consoles list, and the RuStore console config the SDK gets at sign-in.
        RuStoreBillingClient.catalog.add(new Product(PRODUCT, "60 gems", "A pack of 60 gems", 150, "150 RUB", "RUB"));
        IapHelper.catalog.add(new ProductVo(PRODUCT, "60 gems", "A pack of 60 gems", 1.99, "$1.99", "USD"));
        // Set on the LoginManager singleton before RuPayImpl.init runs.
        LoginManager.getInstance().setRuStoreConfig(new RuStoreConfig(new ConsoleConfig("2063500001")));
        List<String> products = Collections.singletonList(PRODUCT);

        System.out.println("== RuStore");
        RuPayImpl ru = RuPayImpl.getInstance();
        PayEvents ruEvents = new PayEvents();
        ru.init(activity, new InitParam());
        ru.querySkuDetails(activity, products, false, ruEvents);
        ru.pay(activity, new PayRequestBean(PRODUCT, "player-1", GatewayApi.createOrder(PRODUCT), false), ruEvents);
        ru.consumePurchase(activity, "", PRODUCT, ruEvents);
        // A VIEW intent carrying the payment deep link is handed to the RuStore channel after its
        // flow has run.
        ru.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mhxzxsea://payment")));

        System.out.println("== Samsung");
        SamsungPay samsung = SamsungPay.getInstance();
        PayEvents samsungEvents = new PayEvents();
        samsung.init(activity, new InitParam());
        samsung.querySkuDetails(activity, products, false, samsungEvents);
        // The Samsung order differs from the RuStore one only in its final flag, true instead of
        // false.
        samsung.pay(activity, new PayRequestBean(PRODUCT, "player-1", GatewayApi.createOrder(PRODUCT), true), samsungEvents);
        samsung.consumePurchase(activity, "", PRODUCT, samsungEvents);
        // The owned query takes no PayEvents, so its results are not kept in samsungEvents.
        samsung.queryOwnedProducts(activity, "example");
    }
}
