// Stand-in for the publisher's SDK platform (its sign-in, billing, analytics and support services
// are not here). Each call is logged under the tag "GlobalSDK" as "method(arguments)" with what the
// caller passed. Sign-in is a guest on this device (its ANDROID_ID); values come from the device or
// the app's own config; a callback is called only where this stand-in has a result.
package com.wellevia.global.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.Log;

import com.wellevia.global.base.utils.Logger;
import com.wellevia.global.core.bean.RoleBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.share.factory.ShareObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class GlobalSDKPlatform {
    private boolean debugMode = false;
    private UserInfo userInfo;
    private IGlobalSdkAPICallback.ILogoutCallback logoutCallback;

    private void log(String method, Object... args) {
        String text = Arrays.deepToString(args);
        Log.i("GlobalSDK", method + "(" + text.substring(1, text.length() - 1) + ")");
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static int metaDataInt(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? 0 : metaData.getInt(key, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void initSdk(Activity activity, IGlobalSdkAPICallback.IInitCallback initCallback,
                        IGlobalSdkAPICallback.ILoginCallback loginCallback,
                        IGlobalSdkAPICallback.ILogoutCallback logoutCallback) {
        log("initSdk", activity);
        this.logoutCallback = logoutCallback;
        initCallback.onInitSuccess();
        String uid = androidId(activity);
        if (uid != null) {
            userInfo = new UserInfo(uid, "ge");
            loginCallback.onLoginSuccess(userInfo);
        }
    }

    public void logout(Activity activity) {
        log("logout", activity);
        if (userInfo != null) {
            userInfo = null;
            if (logoutCallback != null) {
                logoutCallback.onLogoutSuccess();
            }
        }
    }

    public UserInfo getUserInfo(Activity activity) {
        log("getUserInfo", activity);
        return userInfo;
    }

    public List<Locale> getLocalLanguages(Activity activity) {
        log("getLocalLanguages", activity);
        LocaleList locales = activity.getResources().getConfiguration().getLocales();
        List<Locale> list = new ArrayList<>();
        for (int i = 0; i < locales.size(); i++) {
            list.add(locales.get(i));
        }
        return list;
    }

    public void setLanguage(Activity activity, Locale locale) {
        log("setLanguage", activity, locale);
    }

    public Map<String, String> getDFUniqueIDs(Activity activity) {
        log("getDFUniqueIDs", activity);
        Map<String, String> ids = new HashMap<>();
        ids.put("androidId", androidId(activity));
        return ids;
    }

    public void shareOtherPlatforms(Activity activity, ShareObj shareObj, IGlobalSdkAPICallback.IShareCallback callback) {
        log("shareOtherPlatforms", activity, shareObj);
    }

    public void openAIHelpElva(Activity activity, String roleId, String roleName, String serverId,
                               IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        log("openAIHelpElva", activity, roleId, roleName, serverId);
    }

    public void openAIHelpFAQS(Activity activity, String roleId, String roleName, String serverId,
                               IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        log("openAIHelpFAQS", activity, roleId, roleName, serverId);
    }

    public void openCustomerService(Activity activity, String serverId, String roleId, String roleName, boolean show) {
        log("openCustomerService", activity, serverId, roleId, roleName, show);
    }

    public void getProductList(Activity activity, List<String> productIds, IGlobalSdkAPICallback.IGetProductsCallback callback) {
        log("getProductList", activity, productIds);
    }

    public void gameAddCash(Activity activity, String productId, String gameOrderId, String gameRoleId,
                            String gameServerId, String gamePaySuccessUrl, String gameExtraInfo,
                            IGlobalSdkAPICallback.IPayCallback callback) {
        log("gameAddCash", activity, productId, gameOrderId, gameRoleId, gameServerId, gamePaySuccessUrl, gameExtraInfo);
    }

    public void registerSdkPush(Activity activity, String roleId, String serverId) {
        log("registerSdkPush", activity, roleId, serverId);
    }

    public void requestPermission(Activity activity, boolean isShowSetting, String[] tips,
                                  LinkedHashMap<String, String> perms, IGlobalSdkAPICallback.IPermissionCallback callback) {
        log("requestPermission", activity, isShowSetting, tips, perms);
    }

    public int getPayChannelId(Activity activity) {
        log("getPayChannelId", activity);
        return metaDataInt(activity, "pay_channel_id");
    }

    public int getMediaId(Activity activity) {
        log("getMediaId", activity);
        return metaDataInt(activity, "media_id");
    }

    public void getUserLocationInfo(Activity activity, IGlobalSdkAPICallback.IGetUserLocationInfoCallback callback) {
        log("getUserLocationInfo", activity);
    }

    public void translateBySdk(Activity activity, String source, IGlobalSdkAPICallback.ITranslateCallback callback) {
        log("translateBySdk", activity, source);
    }

    public void getExternalFilesStatus(Activity activity, String base64publicKey, IGlobalSdkAPICallback.IGetExternalFilesCallback callback) {
        log("getExternalFilesStatus", activity, base64publicKey);
    }

    public void loginByCDKey(Activity activity, String serverId, IGlobalSdkAPICallback.IActivateCodeCallback callback) {
        log("loginByCDKey", activity, serverId);
    }

    public void sdkTrackEvent(Activity activity, String eventKey, Map<String, String> params) {
        log("sdkTrackEvent", activity, eventKey, params);
    }

    public void trackGameResReqEvent(Activity activity, String state, String url, String errorMsg) {
        log("trackGameResReqEvent", activity, state, url, errorMsg);
    }

    public void trackGameUpdateAssetEvent(Activity activity, String state, String url, String errorMsg) {
        log("trackGameUpdateAssetEvent", activity, state, url, errorMsg);
    }

    public void trackGameResDecEvent(Activity activity, String state, String errorMsg) {
        log("trackGameResDecEvent", activity, state, errorMsg);
    }

    public void trackGameGetServerListEvent(Activity activity, String state, String url, String errorMsg) {
        log("trackGameGetServerListEvent", activity, state, url, errorMsg);
    }

    public void trackEventRoleLogin(Activity activity, String roleId, String serverId, String vip, String level, String ip, String port) {
        log("trackEventRoleLogin", activity, roleId, serverId, vip, level, ip, port);
    }

    public void trackEventRoleUpdate(Activity activity, String roleId, String serverId, String vip, String level) {
        log("trackEventRoleUpdate", activity, roleId, serverId, vip, level);
    }

    public void trackEventRoleLogout(Activity activity, String roleId, String serverId, String vip, String level) {
        log("trackEventRoleLogout", activity, roleId, serverId, vip, level);
    }

    public void trackEventRoleCreate(Activity activity, String roleId, String serverId, String vip, String level, String ip, String port) {
        log("trackEventRoleCreate", activity, roleId, serverId, vip, level, ip, port);
    }

    public void trackEventRoleLoginError(Activity activity, String roleId, String serverId, String vip, String level, String ip, String port) {
        log("trackEventRoleLoginError", activity, roleId, serverId, vip, level, ip, port);
    }

    public void trackEventAD(Activity activity, String eventKey, HashMap<String, Object> params) {
        log("trackEventAD", activity, eventKey, params);
    }

    public void setNavigationBarVisibility(boolean isVisible) {
        log("setNavigationBarVisibility", isVisible);
    }

    public void setCheckTheme(boolean isCheck) {
        log("setCheckTheme", isCheck);
    }

    public void setDebug(boolean isDebug) {
        log("setDebug", isDebug);
        debugMode = isDebug;
        Logger.setDebug(isDebug);
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void openCommunityByGameWithType(Activity activity, int type, long pid, boolean scheduled,
                                            IGlobalSdkAPICallback.INaverGameCallBack callBack) {
        log("openCommunityByGameWithType", activity, type, pid, scheduled);
    }

    public void terminateCommunity(Activity activity) {
        log("terminateCommunity", activity);
    }

    public void redeemCodeVerifyWithRoleId(Activity activity, String roleId, String roleLevel, String roleVipLevel,
                                           String serverId, String redeemCode, String extra,
                                           IGlobalSdkAPICallback.ICommonCallBack<Object> callback) {
        log("redeemCodeVerifyWithRoleId", activity, roleId, roleLevel, roleVipLevel, serverId, redeemCode, extra);
    }

    public void getRolesWithServerId(Activity activity, String serverId, IGlobalSdkAPICallback.ICommonCallBack<List<RoleBean>> callback) {
        log("getRolesWithServerId", activity, serverId);
    }

    public void openUrlByGame(Activity activity, String url, boolean naviBarState) {
        log("openUrlByGame", activity, url, naviBarState);
    }
}
