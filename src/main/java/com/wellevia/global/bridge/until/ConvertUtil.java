/*
 * Two-way mapping between the integer account codes in Constant, used by the server, and the short
 * string tags used on the client. Both methods cover the same fifteen types, so converting a known
 * code to a tag and back returns the original code. Unknown input is logged and answered with a
 * fallback value instead of an exception.
 */
package com.wellevia.global.bridge.until;

import com.wellevia.global.bridge.LogHelper;
import com.wellevia.global.bridge.commom.Constant;

public class ConvertUtil {
    public static String serverToClient(int thirdType){
        // Stays empty for an unsupported code, and that empty value is what the caller receives
        // after the error is logged.
        String type = "";
        switch (thirdType){
            case Constant.GUEST:
                type = "ge";
                break;
            case Constant.FACEBOOK:
                type = "fb";
                break;
            case Constant.GOOGLE:
                type = "google";
                break;
            case Constant.LINE:
                type = "line";
                break;
            case Constant.TWITTER:
                type = "twitter";
                break;
            // Example: 5 gives gp, and clientToServer maps gp back to 5.
            case Constant.GOOGLEPLAY:
                type = "gp";
                break;
            case Constant.VK:
                type = "vk";
                break;
            case Constant.YANDEX:
                type = "yandex";
                break;
            case Constant.MAILRU:
                type = "mailru";
                break;
            case Constant.PHONE:
                type = "phone";
                break;
            case Constant.WECHAT:
                type = "wechat";
                break;
            case Constant.NAVER:
                type = "naver";
                break;
            case Constant.INFIPLAY:
                type = "infiplay";
                break;
            case Constant.HW:
                type = "huawei";
                break;
            case Constant.SHARE_CODE:
                type = "shareCode";
                break;
            default:
                LogHelper.e("不支持的三方类型（int）:"+ thirdType);
        }

        return type;
    }

    public static int clientToServer(String thirdType){
        // -1 matches no Constant code, so it marks an unknown tag after the log line below.
        int type = -1;
        // A String switch compares with equals, so matching is case-sensitive: fb gives 1, but FB
        // falls to the default and returns -1.
        switch (thirdType){
            case "ge":
                type = Constant.GUEST;
                break;
            case "fb":
                type = Constant.FACEBOOK;
                break;
            case "google":
                type = Constant.GOOGLE;
                break;
            case "line":
                type = Constant.LINE;
                break;
            case "twitter":
                type = Constant.TWITTER;
                break;
            case "gp":
                type = Constant.GOOGLEPLAY;
                break;
            case "vk":
                type = Constant.VK;
                break;
            case "yandex":
                type = Constant.YANDEX;
                break;
            case "mailru":
                type = Constant.MAILRU;
                break;
            case "phone":
                type = Constant.PHONE;
                break;
            case "wechat":
                type = Constant.WECHAT;
                break;
            case "naver":
                type = Constant.NAVER;
                break;
            case "infiplay":
                type = Constant.INFIPLAY;
                break;
            // Tags do not always follow the constant names: huawei is HW (17), gp is GOOGLEPLAY
            // and ge is GUEST.
            case "huawei":
                type = Constant.HW;
                break;
            case "shareCode":
                type = Constant.SHARE_CODE;
                break;
            default:
                LogHelper.e("不支持的三方类型（String）:"+ thirdType);
        }

        return type;
    }



}
