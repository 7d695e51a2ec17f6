/*
 * Process-wide static state shared by the app's classes: appinfo is filled from the asset by
 * readAppInfo, orders comes from the page's appinfo call, and the constants are JavaScript
 * prefixes and key names.
 */
package com.mivivan.myapplication;

import org.json.JSONObject;

import java.util.HashMap;

public class Gloable {
    public static HashMap<String, String> appinfo = new HashMap<String, String>();
    public static HashMap<String, Integer> rechargeProto = new HashMap<String, Integer>();
    public static JSONObject orders = new JSONObject();
    public static JSONObject langMoney = new JSONObject();

    public static boolean debug = false;

    /**
     * Used as a prefix; the tests find the login line by startsWith on it.
     */
    public static final String LOGIN_GAME = "javascript:LOGIN_GAME";
    public static final String LOGOUT_GAME = "javascript:LOGOUT_GAME()";

    public static final String APP_ID = "app_id";
    public static final String PLATFORM_OS = "platform";
}
