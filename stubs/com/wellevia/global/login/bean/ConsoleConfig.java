// Stand-in for the publisher SDK's store console config.
package com.wellevia.global.login.bean;

public class ConsoleConfig {
    private final String applicationId;

    public ConsoleConfig(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
