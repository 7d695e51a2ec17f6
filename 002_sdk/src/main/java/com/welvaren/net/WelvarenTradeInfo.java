/*
 * Plain holder for one purchase's fields, all strings, with no checks or defaults applied.
 */
package com.welvaren.net;

/** One purchase as the game asks for it. */
public class WelvarenTradeInfo {

    public String serverId;
    public String money;
    public String curtype;
    public String callbackInfo;
    public String sku;
    public String roleLevel;
}
