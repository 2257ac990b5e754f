/*
 * Shared integer codes for login and bind account types and for share content and platforms. The
 * login codes are sparse (6, 8, 11 and 13 are unused), and ConvertUtil maps each of them to a
 * string tag.
 */
package com.wellevia.global.bridge.commom;

public class Constant {


    /**
     * thirdType Login/Bind
     */
    public static final int GUEST = 0;
    public static final int FACEBOOK = 1;
    public static final int GOOGLE = 2;
    public static final int TWITTER = 3;
    public static final int LINE = 4;
    public static final int GOOGLEPLAY = 5;
    public static final int PHONE = 7;
    public static final int VK = 9;
    public static final int NAVER = 10;
    public static final int WECHAT = 12;
    public static final int YANDEX = 14;
    public static final int MAILRU = 15;
    public static final int INFIPLAY = 16;
    public static final int HW = 17;
    public static final int SHARE_CODE = 18;

    public enum ShareType{
        Link(0), Image(2);
        private final int shareType;
        ShareType(int i) {
            shareType = i;
        }
        public int getShareType() {
            return shareType;
        }
    }

    public enum SharePlatform{
        /**
         * WeChatSession and WeChatTimeLine both carry 12, so the number alone cannot tell them
         * apart; Instagram's 16 equals the INFIPLAY login code.
         */
        Facebook(1), VK(9),  Instagram(16),WeChatSession(12), WeChatTimeLine(12),Twitter(3), LINE(4);
        private final int sharePlatform;
        SharePlatform(int i) {
            sharePlatform = i;
        }
        public int getSharePlatform() {
            return sharePlatform;
        }
    }
}
