/*
 * Gson-mapped user record for the bridge layer. convert copies the account fields of a core
 * UserInfo into it and turns the client's string login type into the integer code the server side
 * uses, with a GE login forced to 0. Fields marked with Expose are the ones Gson writes when its
 * builder honors that annotation.
 */
package com.wellevia.global.bridge.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.wellevia.global.bridge.until.ConvertUtil;
import com.wellevia.global.core.bean.UserInfo;

import java.util.List;

public class CUserInfo {

    @SerializedName("uid")
    @Expose
    private String uid;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("inheritCode")
    @Expose
    private String inheritCode;

    /**
     * Integer login code: 0 for a GE login, otherwise the ConvertUtil code of the third type, or
     * -1 when that type is not recognized.
     */
    @SerializedName("loginType")
    @Expose
    private int loginType;
    @SerializedName("thirdUsers")
    @Expose
    private List<UserInfo.ThirdUser> thirdUsers;

    @Override
    public String toString() {
        return "CUserInfo{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", inheritCode=" + inheritCode  +
                ", loginType=" + loginType +
                ", thirdUsers=" + thirdUsers +
                '}';
    }

    public static CUserInfo convert(UserInfo userInfo) {
        // A null source yields null rather than an empty object, so callers must check the result.
        if (userInfo == null) {
            return null;
        }

        CUserInfo cUserInfo = new CUserInfo();
        cUserInfo.uid = userInfo.getUid();
        cUserInfo.token = userInfo.getToken();
        cUserInfo.name = userInfo.getName();
        cUserInfo.avatar = userInfo.getAvatar();
        cUserInfo.inheritCode = userInfo.getInheritCode();
        //客户端GE登录loginType=0 ,区分于服务器
        if("ge".equals(userInfo.getType())){
            cUserInfo.loginType = 0;
        }else {
            // Example: a non-ge type with third type google gives 2, while an unrecognized tag
            // such as FB gives -1, because ConvertUtil matches tags case-sensitively.
            cUserInfo.loginType =  ConvertUtil.clientToServer(userInfo.getThirdType());
        }
        cUserInfo.thirdUsers = userInfo.getThirdUsers();
        return cUserInfo;
    }
}
