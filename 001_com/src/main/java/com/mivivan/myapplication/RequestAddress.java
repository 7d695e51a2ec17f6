/*
 * Holds fixed endpoint addresses on one login server, kept as public static fields that other code
 * reads and may reassign.
 */
package com.mivivan.myapplication;

public class RequestAddress {

    public static String verifyLoginUrl = "https://login.game-host.example/login-server/login/";
    public static String auditStateUrl = "https://login.game-host.example/login-server/audit";
    public static String getOrderUrl = "https://login.game-host.example/login-server/order/";
    public static String payback = "https://login.game-host.example/login-server/pay/";

}
