// Stand-in for the publisher SDK's login manager: holds the store configs the SDK's console gave
// it; none until the SDK sets one.
package com.wellevia.global.login;

import com.wellevia.global.login.bean.RuStoreConfig;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private RuStoreConfig ruStoreConfig;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public RuStoreConfig getRuStoreConfig() {
        return ruStoreConfig;
    }

    public void setRuStoreConfig(RuStoreConfig ruStoreConfig) {
        this.ruStoreConfig = ruStoreConfig;
    }
}
