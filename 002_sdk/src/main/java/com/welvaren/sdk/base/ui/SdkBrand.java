/*
 * Lazy singleton that gives the SDK's brand name from its own string resource.
 */
package com.welvaren.sdk.base.ui;

import com.welvaren.sdk.R;
import com.welvaren.sdk.base.login.data.task.TaskContext;

public class SdkBrand {

    private static SdkBrand instance;

    public static SdkBrand getInstance() {
        if (instance == null) {
            instance = new SdkBrand();
        }
        return instance;
    }

    /** The brand in the SDK's resources, or null before the SDK has a context. */
    public String getBrandName() {
        // Read on every call, so a later TaskContext.init takes effect at once.
        return TaskContext.context == null ? null : TaskContext.context.getString(R.string.sdk_name);
    }
}
