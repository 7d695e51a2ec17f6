// Stand-in for the FN SDK's build info: the FN platform id of this build.
package com.ssjj.fnsdk.core;

public class FNInfo {

    public static String getFNPid() {
        return "1";
    }
}
