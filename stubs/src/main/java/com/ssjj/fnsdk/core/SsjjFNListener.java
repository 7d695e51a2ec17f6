// Stand-in for the FN SDK's invoke callback.
package com.ssjj.fnsdk.core;

public interface SsjjFNListener {
    void onCallback(int status, String msg, SsjjFNParams params);
}
