/*
 * Holds the uid, token and name; LoginManager replaces the whole object instead of editing it.
 */
package com.welvaren.sdk.base.model;

/** The signed-in user; all null when no one is signed in. */
public class UserInfo {

    public String uid;
    public String token;
    public String userName;
}
