/*
 * Mutable holder for one purchase: the buyer's user and role, the server, the product with its
 * amount and money type, the order id, and a login token and time. The getters and setters do no
 * checks, so unset strings stay null and unset numbers stay 0. It is the object
 * ICpidListener.onGetCpid delivers.
 */
package com.mivivan.myapplication;

import org.json.JSONObject;

public class PayInfo {
    private String mUserId;
    /**
     * Stored as given; no unit or range is enforced here.
     */
    private int mAmount;
    private String mMoneyType;
    private int mModuleType;
    private String mProductId;
    private String mProductName;
    private String mProductInfo;
    private int mServerId;
    private String mServerName;
    private String mRoleName;
    private int mRoleLevel;
    /**
     * The role id is a String, while the server id and role level are ints.
     */
    private String mRoleId;
    private String mGameToken;
    private String mLoginTime;
    private String mCpOrderId;
    private JSONObject mExtInfo;

    public String getUserId() { return mUserId; }
    public void setUserId(String userId) { mUserId = userId; }
    public int getAmount() { return mAmount; }
    public void setAmount(int amount) { mAmount = amount; }
    public String getMoneyType() { return mMoneyType; }
    public void setMoneyType(String moneyType) { mMoneyType = moneyType; }
    public int getModuleType() { return mModuleType; }
    public void setModuleType(int moduleType) { mModuleType = moduleType; }
    public String getProductId() { return mProductId; }
    public void setProductId(String productId) { mProductId = productId; }
    public String getProductName() { return mProductName; }
    public void setProductName(String productName) { mProductName = productName; }
    public String getProductInfo() { return mProductInfo; }
    public void setProductInfo(String productInfo) { mProductInfo = productInfo; }
    public int getServerId() { return mServerId; }
    public void setServerId(int serverId) { mServerId = serverId; }
    public void setServerName(String serverName) { mServerName = serverName; }
    public String getRoleName() { return mRoleName; }
    public void setRoleName(String roleName) { mRoleName = roleName; }
    public int getRoleLevel() { return mRoleLevel; }
    public void setRoleLevel(int roleLevel) { mRoleLevel = roleLevel; }
    public String getRoleId() { return mRoleId; }
    public void setRoleId(String roleId) { mRoleId = roleId; }
    public void setGameToken(String gameToken) { mGameToken = gameToken; }
    public void setLoginTime(String loginTime) { mLoginTime = loginTime; }
    public String getCpOrderId() { return mCpOrderId; }
    public void setCpOrderId(String cpOrderId) { mCpOrderId = cpOrderId; }
    public JSONObject getExtInfo() { return mExtInfo; }
}
