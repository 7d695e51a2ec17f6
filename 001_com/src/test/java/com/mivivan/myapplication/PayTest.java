/*
 * Checks the pay flow started from the page bridge. The page's orders map a product to an SDK
 * product id, the app orders at the server, then pays through the SDK stub. The scripts
 * startPayLoading, showPayLoading or cancelPayLoading tell the page the outcome. The stub records
 * each pay as a line that PAY parses. Further tests cover Google product ids picked from the
 * recharge protos by type, and logging of each completed recharge plus a first recharge once per
 * role. loggedIn comes first: it starts the activity, sets the orders, signs in and clears the
 * recorded lists.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ssjj.fnsdk.core.SsjjFNSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The groups are the SDK product id, the amount and the numeric cporder_id.
     */
    private static final Pattern PAY = Pattern.compile("pay (\\S+) (\\S+) \\{\"cporder_id\":\"(\\d+)\"\\}");

    /**
     * Money is in hundredths, so 499 reaches the SDK as 4.99.
     */
    private static String payInfo(String productId, int money, int type) {
        return "{\"money\":" + money + ",\"moneyType\":\"USD\",\"type\":" + type + ",\"productId\":\"" + productId
                + "\",\"productName\":\"Gems\",\"server_id\":3,\"server_name\":\"S3\",\"role_name\":\"Hero\","
                + "\"role_level\":12,\"role_id\":\"r1\"}";
    }

    private static JSBridge loggedIn(String orders) throws Exception {
        JSBridge page = AppRig.page(AppRig.start());
        page.appinfo("onAppInfo", "{\"orders\":" + orders + "}");
        page.login("", "");
        AppRig.awaitLogin();
        PageShadow.scripts.clear();
        SsjjFNSDK.calls.clear();
        return page;
    }

    /**
     * Takes the most recent recorded pay and fails, listing every pay, if that line does not match
     * PAY.
     */
    private static Matcher lastPay() {
        List<String> pays = AppRig.calls("pay ");
        Matcher m = PAY.matcher(pays.get(pays.size() - 1));
        assertTrue(pays.toString(), m.matches());
        return m;
    }

    @Test
    public void payOrdersAtTheServerAndPaysThroughTheSdkUnpaidUnlessSet() throws Exception {
        JSBridge page = loggedIn("{\"p1\":\"fn.gems.499\"}");
        page.pay("onPay", payInfo("p1", 499, 1));
        AppRig.awaitScript("javascript:cancelPayLoading()");
        assertEquals("javascript:startPayLoading()", PageShadow.scripts.get(0));
        // The stub reports unpaid by default, which ends in cancelPayLoading. After setPaid(true)
        // the pay ends in showPayLoading, and each pay gets a new order id.
        Matcher first = lastPay();
        assertEquals("fn.gems.499", first.group(1));
        assertEquals("4.99", first.group(2));

        SsjjFNSDK.setPaid(true);
        PageShadow.scripts.clear();
        page.pay("onPay", payInfo("p1", 499, 1));
        AppRig.awaitScript("javascript:showPayLoading(\"0\", \"813\")");
        assertNotEquals(first.group(3), lastPay().group(3));

        // A product the page's orders do not map is dropped.
        PageShadow.scripts.clear();
        page.pay("onPay", payInfo("p2", 499, 1));
        AppRig.awaitScript("javascript:cancelPayLoading()");

        // An order the server refuses, or answers with no JSON, closes the overlay too.
        for (String path : new String[]{"login-server/none/", "cdn/"}) {
            RequestAddress.getOrderUrl = AppRig.server().baseUrl() + path;
            PageShadow.scripts.clear();
            page.pay("onPay", payInfo("p1", 499, 1));
            AppRig.awaitScript("javascript:cancelPayLoading()");
        }
    }

    @Test
    public void googleOrdersTakeTheirProductIdFromTheRechargeProtos() throws Exception {
        // With the same cost of 499, type 5000001 yields g.450. With cost 999, type 6000000 yields
        // g.160, while type 6000001 keeps the page's product 450 and so g.450.
        JSBridge page = loggedIn("{\"450\":\"g.450\",\"601\":\"g.601\",\"160\":\"g.160\",\"1200\":\"g.1200\"}");
        page.rechargeProtoLoad("", "{\"601\":499,\"450\":499,\"150\":499,\"160\":999,\"1200\":999}");
        page.pay("onPay", payInfo("p1", 499, 5000001));
        AppRig.await(() -> !AppRig.calls("pay ").isEmpty());
        assertEquals("g.450", lastPay().group(1));

        page.pay("onPay", payInfo("p1", 999, 6000000));
        AppRig.await(() -> AppRig.calls("pay ").size() == 2);
        assertEquals("g.160", lastPay().group(1));

        // Outside the Google range the page's own product id is kept.
        page.pay("onPay", payInfo("450", 999, 6000001));
        AppRig.await(() -> AppRig.calls("pay ").size() == 3);
        assertEquals("g.450", lastPay().group(1));
    }

    @Test
    public void rechargeCompletedLogsEachPayAndTheFirstRechargeOncePerRole() throws Exception {
        // Each completion logs its cost divided by 100, so 499 becomes 4.99 and 500 becomes 5.0.
        // First_Recharge is logged once for role r1, once more for r2, and not again on returning
        // to r1.
        JSBridge page = loggedIn("{}");
        page.rechargeProtoLoad("", "{\"101\":499}");
        page.analysisLogEvent("", BridgeTest.event(7, ""));
        page.rechargeCompleted("", "{\"rechargeCost\":499,\"oid\":\"o1\"}");
        page.rechargeCompleted("", "{\"rechargeCost\":500,\"oid\":\"o2\"}");
        AppRig.await(() -> AppRig.calls("invoke hw_api_logPaySuccess").size() == 2);
        assertEquals(Integer.valueOf(499), Gloable.rechargeProto.get("101"));
        assertEquals("[invoke hw_api_logPaySuccess {hw_param_log_money=4.99, hw_param_order_id=o1}, "
                        + "invoke hw_api_logPaySuccess {hw_param_log_money=5.0, hw_param_order_id=o2}]",
                AppRig.calls("invoke hw_api_logPaySuccess").toString());
        assertEquals(1, AppRig.calls("invoke hw_api_eventLog {hw_param_log_eventName=First_Recharge}").size());

        page.analysisLogEvent("", BridgeTest.event(7, "").replace("\"r1\"", "\"r2\""));
        page.rechargeCompleted("", "{\"rechargeCost\":499,\"oid\":\"o3\"}");
        page.analysisLogEvent("", BridgeTest.event(7, ""));
        page.rechargeCompleted("", "{\"rechargeCost\":499,\"oid\":\"o4\"}");
        AppRig.await(() -> AppRig.calls("invoke hw_api_logPaySuccess").size() == 4);
        assertEquals(2, AppRig.calls("invoke hw_api_eventLog {hw_param_log_eventName=First_Recharge}").size());
    }
}
