/*
 * Application start-up: after the platform base class's onCreate, hands this application to the
 * SdkWrap singleton.
 */
package com.mivivan.myapplication;

import com.ssjj.fnsdk.platform.FNApplication;

public class GameApplication extends FNApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkWrap.getInstance().applicationOnCreate(this);
    }
}
