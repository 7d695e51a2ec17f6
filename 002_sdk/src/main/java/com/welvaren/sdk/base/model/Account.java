/*
 * Account data with JSON conversion for AccountStore, using the keys user_name, uid and token.
 */
package com.welvaren.sdk.base.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A saved account: its name and the session the server gave it. */
public class Account {

    public String userName;
    public String uid;
    public String token;

    public Account(String userName, String uid, String token) {
        this.userName = userName;
        this.uid = uid;
        this.token = token;
    }

    public String toJson() {
        try {
            // put leaves a null field out of the JSON, and fromJson then reads it back as ""
            // rather than null.
            return new JSONObject().put("user_name", userName).put("uid", uid).put("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Account fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // optString gives "" for a missing key.
            return new Account(o.optString("user_name"), o.optString("uid"), o.optString("token"));
        } catch (JSONException e) {
            // Malformed text yields null instead of an exception, so callers must handle null.
            return null;
        }
    }
}
