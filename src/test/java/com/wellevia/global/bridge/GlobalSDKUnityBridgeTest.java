/*
 * Each test starts from the activity launched in setUp, with a fixed ANDROID_ID, and drives one
 * group of bridge calls: sign-in and account, user-info conversion, languages, device ids and
 * channel, sharing, support, store, tracking and settings. Results are read three ways: the calls
 * logged under the GlobalSDK tag, the JSON strings the bridge returns, and the callback events
 * gathered in sdkEvents. Many checks also show what is dropped: an empty or missing argument
 * leaves the call log unchanged, and an unknown state or ordinal throws.
 */
package com.wellevia.global.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevia.global.bridge.bean.CUserInfo;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.bridge.until.ConvertUtil;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bridge as the game calls it: created by the game, mActivity set to the running activity. What
 * reached the publisher SDK is read from the SDK stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSDKUnityBridgeTest {
    private UnityPlayerActivity activity;
    private GlobalSDKUnityBridge bridge;
    /**
     * Callback events in the order they fire, appended by the lambdas registered in signIn().
     */
    private final List<String> sdkEvents = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // A fixed ANDROID_ID makes the guest uid and the device-id JSON predictable.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        bridge = new GlobalSDKUnityBridge();
        // Set directly, because the bridge takes its activity from this field.
        bridge.mActivity = activity;
    }

    private List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GlobalSDK")) {
            // The activity's toString text is replaced by the word activity, so expected strings
            // need not know that instance's text.
            calls.add(item.msg.replace(activity.toString(), "activity"));
        }
        return calls;
    }

    private String lastCall() {
        List<String> calls = calls();
        // Null when nothing has been logged yet.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * The callbacks are registered before initSdk because the guest sign-in during init fires the
     * login callback.
     */
    private void signIn() {
        bridge.registerLoginCallback(userInfo -> sdkEvents.add("login " + userInfo.getUid()));
        bridge.registerLogoutCallback(() -> sdkEvents.add("logout"));
        bridge.registerOnBackPressed(() -> sdkEvents.add("back"));
        bridge.initSdk(() -> sdkEvents.add("init"));
    }

    @Test
    public void initSdkHandsTheRunningActivityAndSignsInAGuest() {
        signIn();

        // initSdk gets the running activity, fires the init callback, then signs in a guest whose
        // uid is the ANDROID_ID.
        assertEquals("initSdk(activity)", lastCall());
        assertEquals(Arrays.asList("init", "login a1b2c3d4"), sdkEvents);
    }

    @Test
    public void initSdkRefusesWithoutBothCallbacks() {
        bridge.registerLoginCallback(null);
        bridge.registerLogoutCallback(() -> { });
        // A null login or logout callback makes initSdk throw IllegalStateException before
        // anything reaches the SDK.
        assertThrows(IllegalStateException.class, () -> bridge.initSdk(() -> { }));
        bridge.registerLoginCallback(userInfo -> { });
        bridge.registerLogoutCallback(null);
        assertThrows(IllegalStateException.class, () -> bridge.initSdk(() -> { }));
        assertEquals(0, calls().size());
    }

    @Test
    public void accountCallsReachTheSdk() {
        signIn();
        // A guest has loginType 0; after logout the user info is the string null, not a Java null.
        assertEquals("{\"uid\":\"a1b2c3d4\",\"loginType\":0}", bridge.getUserInfo());

        bridge.logout();
        assertEquals("null", bridge.getUserInfo());
        bridge.loginByCDKey("s1", null);
        assertEquals("loginByCDKey(activity, s1)", lastCall());
        bridge.getRoles("s1", null);
        assertEquals("getRolesWithServerId(activity, s1)", lastCall());
        // The arguments pass through in order after the activity.
        bridge.redeemCodeVerify("r1", "10", "2", "s1", "CODE", "x", null);
        assertEquals("redeemCodeVerifyWithRoleId(activity, r1, 10, 2, s1, CODE, x)", lastCall());
        // Index 2 comes after init and login, so logout fired the registered logout callback.
        assertEquals("logout", sdkEvents.get(2));
    }

    @Test
    public void userInfoConvertsTheThirdPartyType() {
        // Only type third maps thirdType to a code: fb gives 1, huawei 17 and an unknown name -1,
        // while any other type gives 0 whatever thirdType holds.
        assertEquals(1, loginType("{\"uid\":\"u\",\"type\":\"third\",\"thirdType\":\"fb\"}"));
        assertEquals(17, loginType("{\"uid\":\"u\",\"type\":\"third\",\"thirdType\":\"huawei\"}"));
        assertEquals(-1, loginType("{\"uid\":\"u\",\"type\":\"third\",\"thirdType\":\"unknown\"}"));
        assertEquals(0, loginType("{\"uid\":\"u\",\"type\":\"ge\",\"thirdType\":\"fb\"}"));
    }

    /**
     * Parses the JSON into UserInfo, converts it to CUserInfo, serialises it again and reads
     * loginType back from a Map, where the number comes back as a Double; hence the double cast
     * before the int cast.
     */
    private static int loginType(String userJson) {
        CUserInfo info = CUserInfo.convert(JsonUtil.json2Object(userJson, UserInfo.class));
        return (int) (double) JsonUtil.json2Object(JsonUtil.object2Json(info), java.util.Map.class).get("loginType");
    }

    @Test
    public void convertUtilMapsBothWays() {
        // Every one of these fifteen client names must survive a round trip through its server
        // code.
        String[] types = {"ge", "fb", "google", "twitter", "line", "gp", "vk", "phone", "naver", "wechat",
                "yandex", "mailru", "infiplay", "huawei", "shareCode"};
        for (String type : types) {
            assertEquals(type, ConvertUtil.serverToClient(ConvertUtil.clientToServer(type)));
        }
        // Server code 6 has no client name and gives an empty string; names are case-sensitive, so
        // FB gives -1.
        assertEquals("", ConvertUtil.serverToClient(6));
        assertEquals(-1, ConvertUtil.clientToServer("FB"));
    }

    @Test
    public void languagesAreReadAndSet() {
        // With nothing set, the local languages come back as a JSON array holding en-US.
        assertEquals("[\"en-US\"]", bridge.getLocalLanguages());

        // Each pair is an input and the code the SDK receives: zh-HK is sent as zh_TW, and the
        // others are sent unchanged.
        String[][] cases = {{"zh_CN", "zh_CN"}, {"zh_TW", "zh_TW"}, {"zh-HK", "zh_TW"}, {"fr", "fr"}};
        for (String[] c : cases) {
            bridge.setLanguage(c[0]);
            assertEquals("setLanguage(activity, " + c[1] + ")", lastCall());
        }
        int before = calls().size();
        // An empty language is dropped without a call.
        bridge.setLanguage("");
        assertEquals(before, calls().size());
    }

    @Test
    public void deviceIdsAndChannelComeFromTheDeviceAndApp() {
        assertEquals("{\"androidId\":\"a1b2c3d4\"}", bridge.getDFUniqueIDs());
        // The meta-data is changed after setUp, so the expected values show that the bridge reads
        // pay_channel_id and media_id at call time.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putInt("pay_channel_id", 7);
        metaData.putInt("media_id", 12);
        assertEquals(7, bridge.getPayChannelId());
        assertEquals(12, bridge.getMediaId());
        bridge.getUserLocationInfo(null);
        assertEquals("getUserLocationInfo(activity)", lastCall());
        // The key string is passed on unchanged.
        bridge.getExternalFilesStatus("a2V5", null);
        assertEquals("getExternalFilesStatus(activity, a2V5)", lastCall());
    }

    @Test
    public void shareMapsOrdinalsAndHandsImagesThroughTheFileProvider() throws Exception {
        String info = "{\"title\":\"#zx\",\"webLink\":\"https://example.org/a\",\"imagePath\":\"%s\"}";
        // Ordinal 0 becomes platform 1 with the title as hashtag; ordinal 3 becomes platform 12
        // with scene 0 and no hashtag; ordinal 4 gives scene 1.
        bridge.shareOtherPlatforms(0, 0, String.format(info, ""), null);
        assertEquals("shareOtherPlatforms(activity, ShareObj{platform=1, type=0, scene=null, hashTag=#zx, "
                + "webLink=https://example.org/a, imgUri=null})", lastCall());
        bridge.shareOtherPlatforms(3, 0, String.format(info, ""), null);
        assertTrue(lastCall().contains("platform=12, type=0, scene=0, hashTag=null"));
        bridge.shareOtherPlatforms(4, 0, String.format(info, ""), null);
        assertTrue(lastCall().contains("scene=1"));

        File image = new File(activity.getFilesDir(), "shot.png");
        new FileOutputStream(image).close();
        // With an image, ordinal 1 and type 1 become platform 9 and type 2, the web link is
        // dropped, and the file is shared as a content URI from the app's FileProvider under
        // files/.
        bridge.shareOtherPlatforms(1, 1, String.format(info, image.getAbsolutePath()), null);
        assertTrue(lastCall(), lastCall().endsWith("platform=9, type=2, scene=null, hashTag=null, webLink=null, "
                + "imgUri=content://com.brimemex.mhxzx.sea.globalSDK.fileProvider/files/shot.png})"));

        int before = calls().size();
        // A path to a file that does not exist is dropped without a call.
        bridge.shareOtherPlatforms(1, 1, String.format(info, image.getAbsolutePath() + ".gone"), null);
        assertEquals(before, calls().size());
        // Ordinal 7 lies past the platform mapping and throws ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> bridge.shareOtherPlatforms(7, 0, "{}", null));
    }

    @Test
    public void supportCallsReachTheSdk() {
        // Mode 1 opens the Elva screen and mode 2 the FAQ screen; mode 3 logs nothing, as the full
        // list below shows.
        bridge.openAIHelp(1, "r1", "name", "s1", null);
        assertEquals("openAIHelpElva(activity, r1, name, s1)", lastCall());
        bridge.openAIHelp(2, "r1", "name", "s1", null);
        assertEquals("openAIHelpFAQS(activity, r1, name, s1)", lastCall());
        bridge.openAIHelp(3, "r1", "name", "s1", null);
        bridge.openCustomerService("r1", "name", "s1");
        // Customer service receives the server id first, then the role id and name, with true
        // appended.
        assertEquals("openCustomerService(activity, s1, r1, name, true)", lastCall());
        bridge.translateBySdk("hello", null);
        bridge.openUrlByGame("https://example.org", true);
        bridge.openCommunityByGameWithType(2, 77L, false, null);
        bridge.terminateCommunity();
        assertEquals(Arrays.asList("openAIHelpElva(activity, r1, name, s1)", "openAIHelpFAQS(activity, r1, name, s1)",
                "openCustomerService(activity, s1, r1, name, true)", "translateBySdk(activity, hello)",
                "openUrlByGame(activity, https://example.org, true)",
                "openCommunityByGameWithType(activity, 2, 77, false)", "terminateCommunity(activity)"), calls());
    }

    @Test
    public void storeCallsReachTheSdkAndEmptyProductListsAreRefused() {
        // An empty product list string is refused without a call; a JSON array is passed on as a
        // list.
        bridge.getProductList("", null);
        assertEquals(0, calls().size());
        bridge.getProductList("[\"gem_60\",\"gem_300\"]", null);
        assertEquals("getProductList(activity, [gem_60, gem_300])", lastCall());
        bridge.gameAddCash("gem_60", "o1", "r1", "s1", "https://example.org/ok", "extra", null);
        assertEquals("gameAddCash(activity, gem_60, o1, r1, s1, https://example.org/ok, extra)", lastCall());
    }

    @Test
    public void trackingMapsStatesAndThrowsOnOthers() {
        // States 0, 1 and 2 become begin, success and error.
        bridge.trackGameResReqEvent(0, "u", "");
        assertEquals("trackGameResReqEvent(activity, begin, u, )", lastCall());
        bridge.trackGameUpdateAssetEvent(1, "u", "");
        assertEquals("trackGameUpdateAssetEvent(activity, success, u, )", lastCall());
        bridge.trackGameResDecEvent(2, "bad");
        assertEquals("trackGameResDecEvent(activity, error, bad)", lastCall());
        bridge.trackGameGetServerListEvent(1, "u", "");
        int before = calls().size();
        // State 3 throws IllegalStateException and logs nothing.
        assertThrows(IllegalStateException.class, () -> bridge.trackGameGetServerListEvent(3, "u", ""));
        assertEquals(before, calls().size());

        // Event JSON is passed on as a map, and numbers come through as doubles, so n:2 shows as
        // 2.0.
        bridge.sdkTrackEvent("level_up", "{\"level\":\"10\"}");
        assertEquals("sdkTrackEvent(activity, level_up, {level=10})", lastCall());
        bridge.trackEventRoleLogin("r1", "s1", "2", "10", "10.0.0.1", "8000");
        assertEquals("trackEventRoleLogin(activity, r1, s1, 2, 10, 10.0.0.1, 8000)", lastCall());
        bridge.trackEventRoleUpdate("r1", "s1", "2", "11");
        bridge.trackEventRoleLogout("r1", "s1", "2", "11");
        bridge.trackEventRoleCreate("r1", "s1", "0", "1", "10.0.0.1", "8000");
        bridge.trackEventRoleLoginError("r1", "s1", "0", "1", "10.0.0.1", "8000");
        bridge.trackEventAD("ad_show", "{\"slot\":\"main\",\"n\":2}");
        assertEquals("trackEventAD(activity, ad_show, {slot=main, n=2.0})", lastCall());
        bridge.registerSdkPush("r1", "s1");
        assertEquals("registerSdkPush(activity, r1, s1)", lastCall());
    }

    @Test
    public void settingsKeepPermissionOrderAndLogOnlyInUiDebugMode() {
        // The permission map keeps the JSON's key order: storage, camera, audio.
        bridge.requestPermission(true, new String[]{"tip"}, "{\"storage\":\"1\",\"camera\":\"2\",\"audio\":\"3\"}", null);
        assertEquals("requestPermission(activity, true, [tip], {storage=1, camera=2, audio=3})", lastCall());
        bridge.setNavigationBarVisibility(false);
        // These two calls are logged without the activity.
        assertEquals("setNavigationBarVisibility(false)", lastCall());
        bridge.setCheckTheme(true);
        assertEquals("setCheckTheme(true)", lastCall());

        // Debug logging under --GlobalBridge-- appears only while isUiPlatform is true, so the
        // first setDebug and logout log nothing there.
        bridge.setDebug(true);
        bridge.logout();
        assertEquals(0, ShadowLog.getLogsForTag("--GlobalBridge--").size());
        GlobalSDKUnityBridge.isUiPlatform = true;
        bridge.setDebug(true);
        bridge.logout();
        bridge.setDebug(false);
        // The static flag is restored to false, the state the first half of this test relied on.
        GlobalSDKUnityBridge.isUiPlatform = false;
        assertEquals("logout start", ShadowLog.getLogsForTag("--GlobalBridge--").get(0).msg);
    }
}
