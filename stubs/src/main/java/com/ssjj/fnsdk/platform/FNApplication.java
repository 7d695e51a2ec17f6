// Stand-in for the FN SDK's Application base class.
package com.ssjj.fnsdk.platform;

import android.app.Application;

public class FNApplication extends Application {
}
