/*
 * Checks RuPayImpl through three inits on one activity. With no RuStore config set, and then with
 * a store config that holds no console config, a later query reports no event at all. With a
 * console config whose id is blank, the query, a payment and a consume each report a failure code.
 * The events list is shared by all three stages, so the final assertion sees only the failures of
 * the last stage.
 */
package com.wellevia.global.core.moudle.pay.ru;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.moudle.pay.PayEvents;
import com.wellevia.global.core.net.GatewayApi;
import com.wellevia.global.login.LoginManager;
import com.wellevia.global.login.bean.ConsoleConfig;
import com.wellevia.global.login.bean.RuStoreConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * RuPayImpl before and with a console config the store does not know. The billing client is made
 * once per process, so this class holds one test.
 */
@RunWith(RobolectricTestRunner.class)
public class RuPayImplConsoleTest {
    @Test
    public void noConfigMakesNoClientAndAnUnknownApplicationFailsEveryTask() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        RuPayImpl pay = RuPayImpl.getInstance();
        PayEvents events = new PayEvents();

        // No store config has been set by this test yet; the empty list after the query shows that
        // the call ends without any callback, not even a failure.
        pay.init(activity, new InitParam());
        pay.querySkuDetails(activity, Collections.singletonList("gem_60"), false, events);
        assertEquals(Collections.emptyList(), events.events);

        // A release build with a store config but no console config makes no client either.
        LoginManager.getInstance().setRuStoreConfig(new RuStoreConfig(null));
        pay.init(activity, new InitParam());
        pay.querySkuDetails(activity, Collections.singletonList("gem_60"), false, events);
        assertEquals(Collections.emptyList(), events.events);

        // An id of blanks only gets past the missing-config case: unlike the two stages above,
        // each call now reaches a callback.
        LoginManager.getInstance().setRuStoreConfig(new RuStoreConfig(new ConsoleConfig("  ")));
        pay.init(activity, new InitParam());
        pay.querySkuDetails(activity, Collections.singletonList("gem_60"), false, events);
        pay.pay(activity, new PayRequestBean("gem_60", "player-1", GatewayApi.createOrder("gem_60"), false), events);
        pay.consumePurchase(activity, "", "gem_60", events);

        assertEquals(Arrays.asList("onSkuDetailsFailed 201", "onPayFailed 205", "onConsumeFailed 205"), events.events);
    }
}
