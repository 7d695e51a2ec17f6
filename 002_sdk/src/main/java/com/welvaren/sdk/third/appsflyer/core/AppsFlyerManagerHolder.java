/*
 * Keeps the single AppsFlyerManager as a field of a one-constant enum. The JVM creates it once,
 * when the enum is first used, with no locking in this code.
 */
package com.welvaren.sdk.third.appsflyer.core;

public enum AppsFlyerManagerHolder {
    INSTANCE;

    private final AppsFlyerManager manager = new AppsFlyerManager();

    public AppsFlyerManager getInstance() {
        return manager;
    }
}
