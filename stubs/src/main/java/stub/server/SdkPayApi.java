package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/** Part of the SDK server stand-in (SdkServer): answers the pay/ paths from each request's parameters. */
class SdkPayApi {

    private static final int[] PRICES = {35, 100, 300};
    private static final int GOLD_PER_UNIT = 10;

    static String answer(String path, Map<String, String> params) {
        try {
            switch (path) {
                case "pay/util/config":
                    return config(params);
                case "pay/center/pay":
                    return centerPay(params);
                case "pay/gwallet/sdk_order_success":
                    return orderSuccess(params);
                case "pay/gwallet/obtain_sku":
                    return obtainSku(params);
                case "pay/easy2pay/get_order_info":
                    return easy2PayOrder(params);
                default:
                    return null;
            }
        } catch (JSONException e) {
            return result("1", "msg", "bad request: " + e.getMessage());
        }
    }

    /** The pay config: outer {code, content}, where content, pay_list and each channel are JSON strings. */
    private static String config(Map<String, String> params) throws JSONException {
        if (empty(params.get("version_code"))) {
            return new JSONObject().put("code", "1").put("content", "").toString();
        }
        String clientId = params.containsKey("client_id") ? params.get("client_id") : "0";
        JSONObject payList = new JSONObject();
        payList.put("google_wallet", "{}");
        JSONObject myr = new JSONObject()
                .put("11", channel("GrabPay", 5, 500))
                .put("12", channel("Maybank2u", 5, 500));
        JSONObject idr = new JSONObject()
                .put("1", channel("DCB", 5000, 500000).put("priority_channel",
                        new JSONObject().put("Telkomsel", new JSONObject().put("product_list", products(1000)))))
                .put("21", channel("OVO", 10000, 2000000))
                .put("22", channel("ATM Transfer", 10000, 2000000));
        JSONObject thb = new JSONObject().put("31", channel("Bank Transfer", 35, 10000));
        payList.put("codapay", new JSONObject().put("sub_payment",
                new JSONObject().put("MYR", myr).put("IDR", idr).put("THB", thb)).toString());
        payList.put("easy2pay", new JSONObject()
                .put("product_list_of_currency", new JSONObject().put("THB", products(1)).toString())
                .put("e2p_parameter", new JSONObject().put("THB", new JSONObject()
                        .put("merchant_id", "E2P" + clientId).put("secret_key", md5("e2p:" + clientId))).toString())
                .put("supported_currency_code", new JSONArray().put("THB")).toString());
        payList.put("paypal", new JSONObject().put("product_list", products(1)).toString());

        JSONObject content = new JSONObject()
                .put("plat_currency", "THB")
                .put("in_app_product_name", "Gold")
                .put("plat_money", "THB")
                .put("min_plat_money", String.valueOf(PRICES[0]))
                .put("area_code", empty(params.get("region_code")) ? "5" : params.get("region_code"))
                .put("show_3rd_party_pay", String.valueOf(!empty(params.get("oauth_token"))))
                .put("pay_list", payList.toString())
                .put("hide_pay_list", new JSONObject().put("Thailand", new JSONArray().put("paypal")).toString())
                .put("payment_conf", new JSONObject().put("Thailand", new JSONObject()
                        .put("codapay", new JSONObject().put("logo", "").put("desc", true).put("title", false))
                        .put("easy2pay", new JSONObject().put("logo", "e2p").put("desc", false).put("title", true))).toString());
        return new JSONObject().put("code", "0").put("content", content.toString()).toString();
    }

    /** A CodaPay order: its pay page, a self-contained page that shows the order (nothing is charged). */
    private static String centerPay(Map<String, String> params) throws JSONException {
        String missing = missing(params, "oauth_token", "client_id", "server_id", "get_money", "pay_type");
        if (missing != null) {
            return result("1", "result", "missing " + missing);
        }
        if (!params.get("get_money").matches("\\d+(\\.\\d+)?")) {
            return result("2", "result", "invalid amount " + params.get("get_money"));
        }
        String orderId = "CP" + md5(params.toString()).substring(0, 12);
        String page = "<html><body><h3>CodaPay " + params.get("pay_type") + "</h3><p>Order " + orderId + ": "
                + params.get("get_money") + " " + params.get("currency_code") + "</p></body></html>";
        return result("0", "result", "data:text/html;charset=utf-8," + URLEncoder.encode(page, StandardCharsets.UTF_8).replace("+", "%20"));
    }

    /** The Google Play order report: the reported order must match the purchase data and name the buyer. */
    private static String orderSuccess(Map<String, String> params) throws JSONException {
        String missing = missing(params, "orderId", "productId", "originalData", "signature", "uid", "server_id", "oauth_token", "payload_sig", "timestamp");
        if (missing != null) {
            return result("1", "msg", "missing " + missing);
        }
        JSONObject data = new JSONObject(params.get("originalData"));
        if (!params.get("orderId").equals(data.optString("orderId")) || !params.get("productId").equals(data.optString("productId"))) {
            return result("2", "msg", "order does not match purchase data");
        }
        return new JSONObject().put("code", "0").put("msg", "ok").put("order_id", params.get("orderId")).toString();
    }

    /** The item grant for a purchase reported by its token. */
    private static String obtainSku(Map<String, String> params) throws JSONException {
        String missing = missing(params, "productId", "originalData", "purchaseToken", "signature");
        if (missing != null) {
            return result("1", "msg", "missing " + missing);
        }
        JSONObject data = new JSONObject(params.get("originalData"));
        if (!params.get("purchaseToken").equals(data.optString("purchaseToken")) || !params.get("productId").equals(data.optString("productId"))) {
            return result("2", "msg", "token does not match purchase data");
        }
        return result("0", "msg", "ok");
    }

    /** The Easy2Pay transaction id (plain text, the body is the id), or no answer for an incomplete order. */
    private static String easy2PayOrder(Map<String, String> params) {
        if (missing(params, "oauth_token", "client_id", "server_id", "get_money") != null) {
            return null;
        }
        return "E2P" + md5(params.get("client_id") + "|" + params.get("server_id") + "|" + params.get("get_money")
                + "|" + params.get("callback_info") + "|" + System.nanoTime()).substring(0, 16).toUpperCase();
    }

    private static JSONObject channel(String name, int min, int max) throws JSONException {
        return new JSONObject().put("name", name).put("min_money", String.valueOf(min)).put("max_money", String.valueOf(max));
    }

    private static JSONArray products(int unit) throws JSONException {
        JSONArray list = new JSONArray();
        for (int price : PRICES) {
            list.put(new JSONObject().put("price", String.valueOf(price * unit)).put("gold_num", String.valueOf(price * GOLD_PER_UNIT)));
        }
        return list;
    }

    private static String result(String code, String key, String value) {
        try {
            return new JSONObject().put("code", code).put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String missing(Map<String, String> params, String... keys) {
        for (String key : keys) {
            if (empty(params.get(key))) {
                return key;
            }
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
