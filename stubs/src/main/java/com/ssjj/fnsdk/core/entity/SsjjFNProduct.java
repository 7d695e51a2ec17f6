// Stand-in for the FN SDK's pay request.
package com.ssjj.fnsdk.core.entity;

public class SsjjFNProduct {
    public String productId;
    public String productName;
    public String productDesc;
    public String productCount;
    public String price;
    public int rate;
    public String coinName;
    public String uid;
    public String callbackInfo;
    public String serverId;
    public String roleId;
    public String roleName;
    public String level;
}
