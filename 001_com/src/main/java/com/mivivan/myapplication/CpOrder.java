/*
 * Asks the server for a game order id before payment. requestCpid() builds a signed form from the
 * PayInfo and the app settings in Gloable.appinfo, then posts it off the main thread. On a code-0
 * reply it stores the order id in the PayInfo and hands it to onGetCpid(); any other outcome calls
 * onFailed(). For module types 5000001 to 6000000, the product id is first replaced by a
 * Gloable.rechargeProto key chosen by amount.
 */
package com.mivivan.myapplication;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取游戏中cp的订单
 */

public class CpOrder {
    public PayInfo payInfo = null;

    public void requestCpid(final PayInfo payIfo, final ICpidListener listener) {
        this.payInfo = payIfo;
        String extensionDate = null;
        try {
            JSONObject extension;
            // Adds platform=android to the existing ext info, or to a new object, and sends it as
            // a string. A JSONException leaves extension null.
            if (this.payInfo.getExtInfo() != null) {
                extension = payInfo.getExtInfo();
            } else {
                extension = new JSONObject();
            }
            extension.put("platform", "android");
            extensionDate = extension.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A TreeMap keeps the keys in sorted order while the signature is computed and the form is
        // sent.
        TreeMap<String, String> data = new TreeMap<>();
        data.put("uid", payInfo.getUserId());
        data.put("packageId", Gloable.appinfo.get("packageId"));
        data.put("serverId", String.valueOf(payInfo.getServerId()));
        data.put("productId", payInfo.getProductId());
        data.put("currency", payInfo.getMoneyType());
        data.put("money", String.valueOf(payInfo.getAmount()));
        data.put("productName", payInfo.getProductName());
        data.put("productDesc", payInfo.getProductInfo());
        data.put("roleId", payInfo.getRoleId());
        data.put("type", String.valueOf(payInfo.getModuleType()));
        // Unix time in seconds.
        data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("subPkgId", Gloable.appinfo.get("subPkgId"));
        data.put("extension", extensionDate);
        // gwsign is computed over the map before it is added, so the signature never covers
        // itself.
        data.put("gwsign", GameUtils.generateMd5(data, Gloable.appinfo.get("gwSecret")));
        new AsyncTask<Void, Void, String>() {
            int count = 3;

            @Override
            protected String doInBackground(Void... voids) {
                // Posted as a form to the order URL, with packageId appended.
                return GameUtils.sendPost(RequestAddress.getOrderUrl + Gloable.appinfo.get("packageId"), data, count, "form");
            }

            @Override
            protected void onPostExecute(String retStr) {
                if (retStr != null && retStr.length() > 0) {
                    try {
                        JSONObject cpOrder = new JSONObject(retStr);
                        int code = cpOrder.getInt("code");
                        if (code == 0) {
                            // orderID is read as an int and stored as a string.
                            String orderId = String.valueOf(cpOrder.getInt("orderID"));
                            payInfo.setCpOrderId(orderId);
                            int type = payInfo.getModuleType();
                            // Example: module type 5000500 is in range, so the product id becomes
                            // the rechargeProto key matching the amount. It is null if no key
                            // matches.
                            if (type >= 5000001 && type <= 6000000) {
                                // 根据pid获取google pid
                                String googlePid = getGooglePidByPid();
                                payInfo.setProductId(googlePid);
                            }
                            listener.onGetCpid(payInfo);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on an empty reply, a nonzero code or unparsable JSON.
                listener.onFailed();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The first pass takes the first key in 400–1199, other than 601, whose value equals the
     * amount. HashMap order is unspecified, so with several matches any one of them may win. Only
     * if none is found does a second pass over keys 100–199 run, keeping the last match. Example:
     * amount 30 with entries 105→30 and 450→30 returns 450. Returns null if nothing matches.
     */
    private String getGooglePidByPid() {
        String pid = null;
        int amount = payInfo.getAmount();
        HashMap<String, Integer> rechargeProto = Gloable.rechargeProto;
        Iterator<String> it = rechargeProto.keySet().iterator();

        while (it.hasNext()) {
            String key = it.next();
            if (Integer.valueOf(key) != 601 && amount == rechargeProto.get(key) && Integer.valueOf(key) >= 400 && Integer.valueOf(key) < 1200) {
                pid = key;
                break;
            }
        }
        if (pid == null) {
            it = rechargeProto.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (amount == rechargeProto.get(key) && Integer.valueOf(key) >= 100 && Integer.valueOf(key) < 200) {
                    pid = key;
                }
            }
        }

        return pid;
    }
}
