// Stand-in for the publisher SDK's signed-in user.
package com.wellevia.global.core.bean;

import java.util.List;

public class UserInfo {
    private String uid;
    private String token;
    private String name;
    private String avatar;
    private String inheritCode;
    private String type;
    private String thirdType;
    private List<ThirdUser> thirdUsers;

    public UserInfo(String uid, String type) {
        this.uid = uid;
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getInheritCode() {
        return inheritCode;
    }

    public String getType() {
        return type;
    }

    public String getThirdType() {
        return thirdType;
    }

    public List<ThirdUser> getThirdUsers() {
        return thirdUsers;
    }

    public static class ThirdUser {
        private String thirdType;
        private String thirdUid;
    }
}
