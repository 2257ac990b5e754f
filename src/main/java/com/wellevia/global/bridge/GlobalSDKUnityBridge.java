/*
 * Exposes the SDK to a Unity game as plain instance methods that take and return only primitives,
 * strings and callbacks. Each method logs through LogHelper and turns JSON strings or int codes
 * from Unity into the objects the SDK expects. It then forwards the call to one of two singletons,
 * chosen by the static isUiPlatform flag: GlobalSDKUIPlatform when the flag is true,
 * GlobalSDKGamePlatform otherwise, which is the default because the flag starts false. Values
 * going back to Unity are either serialized to strings by JsonUtil or delivered through the
 * callbacks passed in. Login and logout callbacks must be registered in InternalCache before
 * initSdk, and mActivity must be assigned before the calls that pass it on.
 */
package com.wellevia.global.bridge;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.gson.reflect.TypeToken;
import com.wellevia.global.bridge.bean.CShareInfo;
import com.wellevia.global.bridge.bean.CUserInfo;
import com.wellevia.global.bridge.callback.IGlobalBridgeAPICallback;
import com.wellevia.global.bridge.commom.Constant;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.GlobalSDKGamePlatform;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.RoleBean;
import com.wellevia.global.share.factory.ShareObj;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GlobalSDKUnityBridge {
    /**
     * Prefixed to a few bridge messages, which LogHelper then writes under its own tag.
     */
    private static final String TAG = "--GlobalSDKUnityBridge--";

    /**
     * Activity passed to most platform calls. Nothing here assigns it, so the caller must set this
     * public field after construction. initSdk is the exception and reads the activity from
     * InternalCache instead.
     */
    public Activity mActivity;

    /**
     * true use GlobalSDKUIPlatform / false use GlobalSDKGamePlatform
     */
    protected static boolean isUiPlatform = false;

    /**
     * Does no setup, so mActivity stays null until the caller assigns it.
     */
    public GlobalSDKUnityBridge() {
    }

    /**
     * 注册返回键监听
     *
     * @param callback 回调
     */
    public void registerOnBackPressed(IGlobalBridgeAPICallback.IOnBackPressed callback) {
        LogHelper.d("registerOnBackPressed start");
        // Held by the InternalCache singleton rather than by this object, so it does not depend on
        // which bridge instance registered it.
        InternalCache.getInstance().setOnBackPressed(callback);
    }

    /**
     * 注册登录回调接口
     *
     * @param callback 回调
     */
    public void registerLoginCallback(IGlobalSdkAPICallback.ILoginCallback callback) {
        LogHelper.d("registerLoginCallback start");
        // initSdk reads this back and throws if it is missing, so this registration has to happen
        // before initSdk.
        InternalCache.getInstance().setLoginCallback(callback);
    }

    /**
     * 注册退出登录回调接口
     *
     * @param callback 回调
     */
    public void registerLogoutCallback(IGlobalSdkAPICallback.ILogoutCallback callback) {
        LogHelper.d("registerLogoutCallback start");
        // Also checked by initSdk, so it must likewise be registered before initialization.
        InternalCache.getInstance().setLogoutCallback(callback);
    }

    /**
     * 初始化sdk
     *
     * @param initCallback 初始化回调
     */
    public void initSdk(IGlobalSdkAPICallback.IInitCallback initCallback) {
        LogHelper.d("initSdk start");
        // Both callbacks are looked up before any platform call. A missing registration fails fast
        // with IllegalStateException, and neither platform is initialized.
        IGlobalSdkAPICallback.ILoginCallback loginCallback = InternalCache.getInstance().getLoginCallback();
        if (loginCallback == null) {
            throw new IllegalStateException("RegisterLoginCallback ");
        }
        IGlobalSdkAPICallback.ILogoutCallback logoutCallback = InternalCache.getInstance().getLogoutCallback();
        if (logoutCallback == null) {
            throw new IllegalStateException("RegisterLogoutCallback ");
        }
        if (isUiPlatform) {
            // Uses the activity stored in InternalCache, not mActivity, so initialization works
            // even before the public field is set.
            GlobalSDKUIPlatform.getInstance().initSdk(InternalCache.getInstance().getActivity(), initCallback,
                    loginCallback, logoutCallback);
        } else {
            GlobalSDKGamePlatform.getInstance().initSdk(InternalCache.getInstance().getActivity(), initCallback,
                    loginCallback, logoutCallback);
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        LogHelper.d("logout start");
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().logout(mActivity);
        } else {
            GlobalSDKGamePlatform.getInstance().logout(mActivity);
        }
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    public String getUserInfo() {
        LogHelper.d("getUserInfo start");
        // The platform's user object is first reduced to CUserInfo, so only what CUserInfo carries
        // is serialized and returned to Unity.
        CUserInfo userInfo = CUserInfo.convert(isUiPlatform ? GlobalSDKUIPlatform.getInstance().getUserInfo(mActivity)
                : GlobalSDKGamePlatform.getInstance().getUserInfo(mActivity));
        return JsonUtil.object2Json(userInfo);
    }

    /**
     * 获取本地语言
     *
     * @return 语言字符串
     */
    public String getLocalLanguages() {
        LogHelper.d("getLocalLanguages start");
        List<Locale> localeList = isUiPlatform ? GlobalSDKUIPlatform.getInstance().getLocalLanguages(mActivity) : GlobalSDKGamePlatform.getInstance().getLocalLanguages(mActivity);

        List<String> stringList = new ArrayList<>();
        // en-US
        for (int i = 0; i < localeList.size(); i++) {
            Locale locale = localeList.get(i);
            String lang = locale.getLanguage();
            String country = locale.getCountry();
            // Locales without a country keep the bare language. For example, language "en" with
            // country "US" gives "en-US", while a locale with only "fr" gives "fr". The entries
            // keep the platform's list order.
            if (!TextUtils.isEmpty(country)) {
                lang += "-" + country;
            }
            stringList.add(lang);
        }
        return JsonUtil.object2Json(stringList);
    }

    /**
     * 设置语言
     *
     * @param language 语言字符串
     */
    public void setLanguage(String language) {
        LogHelper.d("setLanguage start");
        // Null or empty input leaves the language unchanged and makes no platform call.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale;
        // The three Chinese codes are matched exactly before the generic parse. "zh_CN" becomes
        // Locale.SIMPLIFIED_CHINESE, while "zh_TW" and "zh-HK" both become
        // Locale.TRADITIONAL_CHINESE.
        if ("zh_CN".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("zh_TW".equals(language)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("zh-HK".equals(language)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            // Any other string is read as a language tag, such as "fr" or "en-US".
            locale = Locale.forLanguageTag(language);
        }

        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().setLanguage(mActivity, locale);
        } else {
            GlobalSDKGamePlatform.getInstance().setLanguage(mActivity, locale);
        }
    }

    /**
     * 获取唯一标识ids
     *
     * @return 唯一标识json串
     */
    public String getDFUniqueIDs() {
        LogHelper.d("getDFUniqueIDs start");
        // The platform's ID object is serialized as it comes back, then logged before being
        // returned.
        String res = JsonUtil.object2Json(isUiPlatform ? GlobalSDKUIPlatform.getInstance().getDFUniqueIDs(mActivity) :
                GlobalSDKGamePlatform.getInstance().getDFUniqueIDs(mActivity));
        LogHelper.d("getDFUniqueIDs()<- " + res);
        return res;
    }

    /**
     * 照片社交分享
     *
     * @param platform  int
     *                  {@link Constant.SharePlatform}
     * @param type      int
     *                  {@link Constant.ShareType}
     * @param shareInfo 分享界面内容
     * @param callback  回调
     */
    public void shareOtherPlatforms(int platform,
                                    int type,
                                    String shareInfo,
                                    IGlobalSdkAPICallback.IShareCallback callback) {
        LogHelper.d(TAG + String.format("platform: %s type: %s shareInfo: %s",
                platform, type, shareInfo));

        // 封装对象
        ShareObj shareObj = new ShareObj();

        // platform and type are ordinals: values()[n] picks the n-th declared constant of
        // Constant.SharePlatform or Constant.ShareType. An index outside the array throws
        // ArrayIndexOutOfBoundsException before anything is sent or the callback runs.
        Constant.SharePlatform sharePlatform = Constant.SharePlatform.values()[platform];
        shareObj.setSharePlatform(sharePlatform.getSharePlatform());
        shareObj.setShareType(Constant.ShareType.values()[type].getShareType());

        // Only the two WeChat targets set a share scene, 0 for WeChatSession and 1 for
        // WeChatTimeLine; any other platform leaves ShareObj's own scene value untouched.
        if (sharePlatform == Constant.SharePlatform.WeChatSession) {
            shareObj.setShareScene(0);
        }
        if (sharePlatform == Constant.SharePlatform.WeChatTimeLine) {
            shareObj.setShareScene(1);
        }

        // shareInfo is a JSON object parsed into CShareInfo. Which of its fields are used depends
        // on the platform and type checks that follow: the title for Facebook, the web link for
        // links and the image path for images.
        CShareInfo shareObjInfo = JsonUtil.json2Object(shareInfo, CShareInfo.class);

        if (sharePlatform == Constant.SharePlatform.Facebook) {
            // On Facebook the title field is sent as the hashtag, not as a title.
            shareObj.setHashTag(shareObjInfo.getTitle());
        }
        // 0: 链接分享
        if (shareObj.getShareType() == Constant.ShareType.Link.getShareType()) {
            shareObj.setWebLink(shareObjInfo.getWebLink());
        }

        // 2: 图片分享
        if (shareObj.getShareType() == Constant.ShareType.Image.getShareType()) {
            // An image share needs a path to an existing file. Otherwise the method returns here
            // without calling the platform, so the callback is never invoked.
            File file = new File(shareObjInfo.getImagePath());
            if (!file.exists()) {
                return;
            }
            // The file is exposed through a content URI whose authority is the package name plus
            // ".globalSDK.fileProvider". That authority must match a FileProvider the app
            // declares, and FileProvider throws IllegalArgumentException for a file outside its
            // configured paths.
            Uri uri = FileProvider.getUriForFile(
                    mActivity,
                    mActivity.getPackageName() + ".globalSDK.fileProvider",
                    file);
            shareObj.setImgUri(uri);
        }

        // Logs the values actually placed in shareObj after the enum lookup, which are not the raw
        // ordinals logged on entry.
        LogHelper.d(TAG + String.format("platform: %s type: %s",
                shareObj.getSharePlatform(), shareObj.getShareType()));

        // The link, hashtag, scene and image URI set above all travel inside shareObj, and the
        // outcome is reported only through callback.
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().shareOtherPlatforms(mActivity, shareObj, callback);
        } else {
            GlobalSDKGamePlatform.getInstance().shareOtherPlatforms(mActivity, shareObj, callback);
        }
    }

    /**
     * 打开AIHelp
     *
     * @param type     1 打开Elva，2 打开FAQ
     * @param roleId   String
     * @param roleName String
     * @param serverId String
     * @param callback 回调
     */
    public void openAIHelp(int type, String roleId, String roleName, String serverId,
                           IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        LogHelper.d("openAIHelpFAQS start");
        // Like every LogHelper call, these role details appear only when the UI platform is in
        // debug mode.
        LogHelper.d("openAIHelpFAQS()->\t" +
                "roleId:" + roleId + "\t" +
                "roleName:" + roleName + "\t" +
                "serverId:" + serverId);
        // Only type 1 (Elva) and type 2 (FAQ) do anything. Any other value returns without calling
        // the platform or the callback.
        if (type == 1) { //elva
            if (isUiPlatform) {
                GlobalSDKUIPlatform.getInstance().openAIHelpElva(mActivity,
                        roleId, roleName, serverId, callback);
            } else {
                GlobalSDKGamePlatform.getInstance().openAIHelpElva(mActivity,
                        roleId, roleName, serverId, callback);
            }
        } else if (type == 2) {
            if (isUiPlatform) {
                GlobalSDKUIPlatform.getInstance().openAIHelpFAQS(mActivity,
                        roleId, roleName, serverId, callback);
            } else {
                GlobalSDKGamePlatform.getInstance().openAIHelpFAQS(mActivity,
                        roleId, roleName, serverId, callback);
            }
        }
    }

    /**
     * 打开个人客服
     *
     * @param roleID   String
     * @param roleName String
     * @param serverID String
     */
    public void openCustomerService(String roleID, String roleName, String serverID) {
        LogHelper.d("openCustomerService start");
        LogHelper.d("openCustomerService()->\t" +
                "roleId:" + roleID + "\t" +
                "roleName:" + roleName + "\t" +
                "serverId:" + serverID);
        // The platform method takes serverID before roleID, the reverse of this method's parameter
        // order.
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().openCustomerService(
                    mActivity, serverID, roleID, roleName, true);
        } else {
            GlobalSDKGamePlatform.getInstance().openCustomerService(
                    mActivity, serverID, roleID, roleName, true);
        }
    }

    /**
     * 获取商品列表
     *
     * @param productIds String json数组
     * @param callback   商品列表
     */
    public void getProductList(String productIds, IGlobalSdkAPICallback.IGetProductsCallback callback) {
        LogHelper.d("getProductList start " + productIds);
        // Null or empty input is logged as an error and ends the call without invoking callback.
        if (TextUtils.isEmpty(productIds)) {
            LogHelper.e(TAG + "productIds is empty!!!");
            return;
        }

        // productIds must be a JSON array of strings. For example, ["a","b"] becomes a two-element
        // list, passed on in the same order.
        ArrayList<String> productList = JsonUtil.json2Object(productIds,
                new TypeToken<List<String>>() {
                }.getType());

        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().getProductList(mActivity, productList, callback);
        } else {
            GlobalSDKGamePlatform.getInstance().getProductList(mActivity, productList, callback);
        }
    }

    /**
     * 购买
     *
     * @param productId          商品id
     * @param gameOrderId        客户端cp生成的订单号
     * @param gameRoleId         游戏内用户id
     * @param gameServerId       GameServerId
     * @param gamePaySuccessUrl  支付成功回调地址
     * @param gameExtraInfo      CP自定义字段
     * @param callback           回调
     */
    public void gameAddCash(String productId,
                     String gameOrderId, String gameRoleId,
                     String gameServerId, String gamePaySuccessUrl,
                     String gameExtraInfo,
                     IGlobalSdkAPICallback.IPayCallback callback) {
        LogHelper.d("gameAddCash start");
        String strParams = "gameAddCash()-> " +
                "\nproductId:" + productId +
                "\ngameOrderId:" + gameOrderId +
                "\ngameRoleId:" + gameRoleId +
                "\ngameServerId:" + gameServerId +
                "\ngamePaySuccessUrl:" + gamePaySuccessUrl +
                "\ngameExtraInfo:" + gameExtraInfo;
        // Every order field is logged and then forwarded unchanged; nothing in this method
        // validates them.
        LogHelper.d("pay params: " + strParams);
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().gameAddCash(mActivity,
                    productId,
                    gameOrderId,
                    gameRoleId,
                    gameServerId,
                    gamePaySuccessUrl,
                    gameExtraInfo,
                    callback);
        } else {
            GlobalSDKGamePlatform.getInstance().gameAddCash(mActivity,
                    productId,
                    gameOrderId,
                    gameRoleId,
                    gameServerId,
                    gamePaySuccessUrl,
                    gameExtraInfo,
                    callback);
        }
    }

    /**
     * 上报id, push功能
     *
     * @param roleId   角色id
     * @param serverId 服务器id
     */
    public void registerSdkPush(String roleId, String serverId) {
        LogHelper.d("registerSdkPush start");
        if (isUiPlatform) {
            // Role and server IDs are passed straight through for push registration, with no
            // callback.
            GlobalSDKUIPlatform.getInstance().registerSdkPush(mActivity, roleId, serverId);
        } else {
            GlobalSDKGamePlatform.getInstance().registerSdkPush(mActivity, roleId, serverId);
        }
    }

    /**
     * 请求权限
     *
     * @param isShowSetting 是否显示设置
     * @param tipsJson      提示描述
     * @param permsJson     权限json串
     * @param callback      回调
     */
    public void requestPermission(boolean isShowSetting,
                                  String[] tipsJson,
                                  String permsJson,
                                  IGlobalSdkAPICallback.IPermissionCallback callback) {
        LogHelper.d("requestPermission start");
        LogHelper.d("requestPermission()->" +
                " \t" + "isShowSetting:" + isShowSetting +
                "\t" + "tipsJson:" + tipsJson +
                "\t" + "permsJson:" + permsJson
        );

        // permsJson is parsed into a LinkedHashMap, so the permission entries reach the platform
        // in the order they appear in the JSON object. tipsJson is passed on as the array it
        // arrived as.
        LinkedHashMap<String, String> linkedHashMap =
                JsonUtil.json2Object(permsJson, new TypeToken<LinkedHashMap<String, String>>() {
                }.getType());
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().requestPermission(mActivity, isShowSetting,
                    tipsJson, linkedHashMap, callback);
        } else {
            GlobalSDKGamePlatform.getInstance().requestPermission(mActivity, isShowSetting,
                    tipsJson, linkedHashMap, callback);
        }
    }

    /**
     * 获取当前渠道id
     * @return int
     */
    public int getPayChannelId() {
        // Returned as a plain int with no JSON wrapping, unlike the string getters above.
        return isUiPlatform ? GlobalSDKUIPlatform.getInstance().getPayChannelId(mActivity)
                : GlobalSDKGamePlatform.getInstance().getPayChannelId(mActivity);
    }

    /**
     * 获取媒体id
     * @return int
     */
    public int getMediaId() {
        // Also returned as a plain int straight from the selected platform.
        return isUiPlatform ? GlobalSDKUIPlatform.getInstance().getMediaId(mActivity)
                : GlobalSDKGamePlatform.getInstance().getMediaId(mActivity);
    }

    /**
     * 获取地理位置信息
     * @param callback {@link IGlobalSdkAPICallback.IGetUserLocationInfoCallback}
     */
    public void getUserLocationInfo(IGlobalSdkAPICallback.IGetUserLocationInfoCallback callback) {
        LogHelper.d("getUserLocationInfo start");
        // No value is returned here; the location result is delivered only through callback.
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().getUserLocationInfo(mActivity, callback);
        } else {
            GlobalSDKGamePlatform.getInstance().getUserLocationInfo(mActivity, callback);
        }
    }

    /**
     * 翻译文本
     * @param sourceString 需要翻译的文本
     * @param callback {@link IGlobalSdkAPICallback.ITranslateCallback}
     */
    public void translateBySdk(String sourceString, IGlobalSdkAPICallback.ITranslateCallback callback) {
        LogHelper.d("translateBySdk start");
        // The source text is forwarded untouched, and the translation comes back only through
        // callback.
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().translateBySdk(mActivity, sourceString, callback);
        } else {
            GlobalSDKGamePlatform.getInstance().translateBySdk(mActivity, sourceString, callback);
        }
    }

    /**
     * 获取外部文件状态
     * @param base64publicKey base64编码的公钥
     * @param callback {@link IGlobalSdkAPICallback.IGetExternalFilesCallback}
     */
    public void getExternalFilesStatus(String base64publicKey, IGlobalSdkAPICallback.IGetExternalFilesCallback callback) {
        LogHelper.d("getExternalFilesStatus start");
        // The Base64 public key is passed through as a string; nothing here decodes or checks it.
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().getExternalFilesStatus(mActivity, base64publicKey, callback);
        } else {
            GlobalSDKGamePlatform.getInstance().getExternalFilesStatus(mActivity, base64publicKey, callback);
        }
    }

    /**
     * CDKey登录验证
     * @param serverId 服务器id
     * @param callback 回调
     */
    public void loginByCDKey(String serverId, IGlobalSdkAPICallback.IActivateCodeCallback callback) {
        LogHelper.d("loginByCDKey start");
        // Only the server ID is sent; the code check and its result are handled by the platform
        // and callback.
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().loginByCDKey(mActivity, serverId, callback);
        } else {
            GlobalSDKGamePlatform.getInstance().loginByCDKey(mActivity, serverId, callback);
        }
    }

    /**
     * 跟踪其他事件
     * @param eventKey 事件名
     * @param params   map转json串
     */
    public void sdkTrackEvent(String eventKey, String params) {
        LogHelper.d("sdkTrackEvent start");
        // params must be a JSON object whose values parse as strings. For example, {"level":"5"}
        // yields a map from level to "5".
        Map<String, String> map = JsonUtil.json2Object(params,
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().sdkTrackEvent(mActivity, eventKey, map);
        } else {
            GlobalSDKGamePlatform.getInstance().sdkTrackEvent(mActivity, eventKey, map);
        }
    }

    /**
     * GameResReq Event
     */
    public void trackGameResReqEvent(int state, String url, String errorMsg) {
        LogHelper.d("trackGameResReqEvent start");
        if (isUiPlatform) {
            // convert runs while the arguments are built, so an unknown state code throws before
            // the platform is called.
            GlobalSDKUIPlatform.getInstance().trackGameResReqEvent(mActivity, convert(state), url, errorMsg);
        } else {
            GlobalSDKGamePlatform.getInstance().trackGameResReqEvent(mActivity, convert(state), url, errorMsg);
        }
    }

    /**
     * Maps the Unity state code to the event label: 0 to "begin", 1 to "success", 2 to "error".
     * Any other value throws IllegalStateException, which also aborts the track method that called
     * it.
     */
    private String convert(int state) {
        switch (state) {
            case 0:
                return "begin";
            case 1:
                return "success";
            case 2:
                return "error";
            default:
                throw new IllegalStateException("Unexpected value: " + state);
        }
    }

    /**
     * GameUpdateAsset event
     */
    public void trackGameUpdateAssetEvent(int state, String url, String errorMsg) {
        LogHelper.d("trackGameUpdateAssetEvent start");
        if (isUiPlatform) {
            // Same state mapping and platform choice as trackGameResReqEvent, for asset updates.
            GlobalSDKUIPlatform.getInstance().trackGameUpdateAssetEvent(mActivity, convert(state), url, errorMsg);
        } else {
            GlobalSDKGamePlatform.getInstance().trackGameUpdateAssetEvent(mActivity, convert(state), url, errorMsg);
        }
    }

    /**
     * GameResDec Event
     */
    public void trackGameResDecEvent(int state, String errorMsg) {
        LogHelper.d("trackGameResDecEvent start");
        if (isUiPlatform) {
            // Unlike the other resource events, this one carries no url, only the state label and
            // error message.
            GlobalSDKUIPlatform.getInstance().trackGameResDecEvent(mActivity, convert(state), errorMsg);
        } else {
            GlobalSDKGamePlatform.getInstance().trackGameResDecEvent(mActivity, convert(state), errorMsg);
        }
    }

    /**
     * GameGetServerList Event
     */
    public void trackGameGetServerListEvent(int state, String url, String errorMsg) {
        LogHelper.d("trackGameGetServerListEvent start");
        if (isUiPlatform) {
            // Reports the server-list request with the same three state labels as the other
            // resource events.
            GlobalSDKUIPlatform.getInstance().trackGameGetServerListEvent(mActivity, convert(state), url, errorMsg);
        } else {
            GlobalSDKGamePlatform.getInstance().trackGameGetServerListEvent(mActivity, convert(state), url, errorMsg);
        }
    }

    /**
     * 角色登录成功
     */
    public void trackEventRoleLogin(String roleId, String serverId, String vip, String level, String ip, String port) {
        LogHelper.d("trackEventRoleLogin start");
        if (isUiPlatform) {
            // Role fields, including vip, level, ip and port, are passed as strings exactly as
            // Unity sent them.
            GlobalSDKUIPlatform.getInstance().trackEventRoleLogin(mActivity, roleId, serverId, vip, level, ip, port);
        } else {
            GlobalSDKGamePlatform.getInstance().trackEventRoleLogin(mActivity, roleId, serverId, vip, level, ip, port);
        }
    }

    /**
     * 角色信息更新
     */
    public void trackEventRoleUpdate(String roleId, String serverId, String vip, String level) {
        LogHelper.d("trackEventRoleUpdate start");
        if (isUiPlatform) {
            // Carries only role, server, vip and level; there are no network fields for updates.
            GlobalSDKUIPlatform.getInstance().trackEventRoleUpdate(mActivity, roleId, serverId, vip, level);
        } else {
            GlobalSDKGamePlatform.getInstance().trackEventRoleUpdate(mActivity, roleId, serverId, vip, level);
        }
    }

    /**
     * RoleLogout Event
     */
    public void trackEventRoleLogout(String roleId, String serverId, String vip, String level) {
        LogHelper.d("trackEventRoleLogout start");
        if (isUiPlatform) {
            // Same four role fields as the update event, for logout.
            GlobalSDKUIPlatform.getInstance().trackEventRoleLogout(mActivity, roleId, serverId, vip, level);
        } else {
            GlobalSDKGamePlatform.getInstance().trackEventRoleLogout(mActivity, roleId, serverId, vip, level);
        }
    }

    /**
     * 创角成功
     */
    public void trackEventRoleCreate(String roleId, String serverId, String vip, String level, String ip, String port) {
        LogHelper.d("trackEventRoleCreate start");
        if (isUiPlatform) {
            // Role creation carries the same six fields as role login.
            GlobalSDKUIPlatform.getInstance().trackEventRoleCreate(mActivity, roleId, serverId, vip, level, ip, port);
        } else {
            GlobalSDKGamePlatform.getInstance().trackEventRoleCreate(mActivity, roleId, serverId, vip, level, ip, port);
        }
    }

    /**
     * RoleLoginError Event
     */
    public void trackEventRoleLoginError(String roleId, String serverId, String vip, String level, String ip, String port) {
        LogHelper.d("trackEventRoleLoginError start");
        if (isUiPlatform) {
            // The error event mirrors the login event's fields, so both can be sent from the same
            // data.
            GlobalSDKUIPlatform.getInstance().trackEventRoleLoginError(mActivity, roleId, serverId, vip, level, ip, port);
        } else {
            GlobalSDKGamePlatform.getInstance().trackEventRoleLoginError(mActivity, roleId, serverId, vip, level, ip, port);
        }
    }

    /**
     * AD Event
     *
     * @param eventKey 事件名
     * @param params   map转json串
     */
    public void trackEventAD(String eventKey, String params) {
        LogHelper.d("trackEventAD start");
        // Unlike sdkTrackEvent, values are read as Object, so the JSON may carry numbers, booleans
        // or nested values rather than only strings.
        HashMap<String, Object> map = JsonUtil.json2Object(params,
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
        if (isUiPlatform) {
            GlobalSDKUIPlatform.getInstance().trackEventAD(mActivity, eventKey, map);
        } else {
            GlobalSDKGamePlatform.getInstance().trackEventAD(mActivity, eventKey, map);
        }
    }

    /**
     * 设置导航栏显隐
     * @param isVisible 是否显示
     */
    public void setNavigationBarVisibility(boolean isVisible) {
        LogHelper.d("setNavigationBarVisibility start");
        if (isUiPlatform) {
            // Needs no activity; the flag is passed straight to the selected platform.
            GlobalSDKUIPlatform.getInstance().setNavigationBarVisibility(isVisible);
        } else {
            GlobalSDKGamePlatform.getInstance().setNavigationBarVisibility(isVisible);
        }
    }

    /**
     * 设置是否检查主题
     * @param isCheck 是否检查
     */
    public void setCheckTheme(boolean isCheck) {
        LogHelper.d("setCheckTheme start");
        if (isUiPlatform) {
            // Also activity-free and forwarded unchanged.
            GlobalSDKUIPlatform.getInstance().setCheckTheme(isCheck);
        } else {
            GlobalSDKGamePlatform.getInstance().setCheckTheme(isCheck);
        }
    }

    /**
     * 设置debug模式
     * @param isDebug 是否debug
     */
    public void setDebug(boolean isDebug) {
        if (isUiPlatform) {
            // Sets the debug flag on the selected platform only, while LogHelper reads the flag
            // from GlobalSDKUIPlatform. This method writes no log line of its own.
            GlobalSDKUIPlatform.getInstance().setDebug(isDebug);
        } else {
            GlobalSDKGamePlatform.getInstance().setDebug(isDebug);
        }
    }

    /**
     * 按类型打开社区页面
     * @param naverGameType 页面类型
     * @param pid           id
     * @param scheduled     scheduled
     * @param callBack      回调
     */
    public void openCommunityByGameWithType(int naverGameType, long pid, boolean scheduled, IGlobalSdkAPICallback.INaverGameCallBack callBack) {
        LogHelper.d("openCommunityByGameWithType start");
        if (isUiPlatform) {
            // naverGameType, the long pid and scheduled are forwarded unchanged, and the outcome
            // arrives through callBack.
            GlobalSDKUIPlatform.getInstance().openCommunityByGameWithType(mActivity, naverGameType, pid, scheduled, callBack);
        } else {
            GlobalSDKGamePlatform.getInstance().openCommunityByGameWithType(mActivity, naverGameType, pid, scheduled, callBack);
        }
    }

    /**
     * 关闭社区
     */
    public void terminateCommunity() {
        LogHelper.d("terminateCommunity start");
        if (isUiPlatform) {
            // Closes the community using the same mActivity that opened it.
            GlobalSDKUIPlatform.getInstance().terminateCommunity(mActivity);
        } else {
            GlobalSDKGamePlatform.getInstance().terminateCommunity(mActivity);
        }
    }

    /**
     * 兑换码校验服务接口
     *
     * @param roleId 游戏-角色 roleID
     * @param roleLevel 游戏-角色等级
     * @param roleVipLevel 游戏-vip 等级
     * @param serverId 游戏-角色 serverID
     * @param redeemCode 兑换码
     * @param extra 额外信息
     */
    public void redeemCodeVerify(String roleId, String roleLevel,
                          String roleVipLevel, String serverId,
                          String redeemCode, String extra,
                          IGlobalSdkAPICallback.ICommonCallBack<Object> callback) {
        LogHelper.d("redeemCodeVerify start");
        LogHelper.d("redeemCodeVerify()-> \t" +
                "roleId:" + roleId + "\t" +
                "roleLevel:" + roleLevel + "\t" +
                "roleVipLevel:" + roleVipLevel + "\t" +
                "serverId:" + serverId + "\t" +
                "redeemCode:" + redeemCode + "\t" +
                "extra:" + extra
        );
        if (isUiPlatform) {
            // Forwarded to the platform's redeemCodeVerifyWithRoleId, and the result comes back
            // only through the generic callback.
            GlobalSDKUIPlatform.getInstance().redeemCodeVerifyWithRoleId(
                    mActivity, roleId, roleLevel,
                    roleVipLevel, serverId, redeemCode, extra, callback);
        } else {
            GlobalSDKGamePlatform.getInstance().redeemCodeVerifyWithRoleId(
                    mActivity, roleId, roleLevel,
                    roleVipLevel, serverId, redeemCode, extra, callback);
        }
    }

    /**
     * 获取多角色信息服务接口
     *
     * @param serverId 游戏-角色 serverID
     * @param callback 回调
     */
    public void getRoles(String serverId, IGlobalSdkAPICallback.ICommonCallBack<List<RoleBean>> callback) {
        LogHelper.d("getRoles start");
        LogHelper.d("getRoles()-> \t" +
                "serverId:" + serverId
        );
        if (isUiPlatform) {
            // The role list reaches the caller as List<RoleBean> through callback; it is not
            // serialized to JSON here.
            GlobalSDKUIPlatform.getInstance().getRolesWithServerId(
                    mActivity, serverId, callback);
        } else {
            GlobalSDKGamePlatform.getInstance().getRolesWithServerId(
                    mActivity, serverId, callback);
        }
    }

    /**
     * 在游戏内打开网页
     * @param url url路径
     * @param naviBarState 导航栏状态
     */
    public void openUrlByGame(String url, boolean naviBarState) {
        LogHelper.d("openUrlByGame start");
        if (isUiPlatform) {
            // The URL and navigation-bar state are passed through without any check.
            GlobalSDKUIPlatform.getInstance().openUrlByGame(mActivity, url, naviBarState);
        } else {
            GlobalSDKGamePlatform.getInstance().openUrlByGame(mActivity, url, naviBarState);
        }
    }
}
