// Stand-in for the publisher SDK's RuStore config, as its console hands it over after sign-in.
package com.wellevia.global.login.bean;

public class RuStoreConfig {
    private final ConsoleConfig consoleConfig;

    public RuStoreConfig(ConsoleConfig consoleConfig) {
        this.consoleConfig = consoleConfig;
    }

    public ConsoleConfig getConsoleConfig() {
        return consoleConfig;
    }
}
