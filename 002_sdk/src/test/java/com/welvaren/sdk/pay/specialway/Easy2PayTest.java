/*
 * Checks the Easy2Pay payment path against an SdkServer. setUp starts a fresh server and points
 * ServerUrls.baseUrl at it. It also fills the static PayConfigManager merchant id and secret and
 * the login token, builds a trade and inits the shared SsjjThaiSsjjEasy2Pay instance; tearDown
 * stops the server. Outcomes reach the test only through the listener, which appends one word per
 * call to results. Each test therefore waits on that list or on an alert before asserting.
 */
package com.welvaren.sdk.pay.specialway;

import static com.welvaren.sdk.pay.PayTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.easy2pay.Easy2Pay;
import com.android.easy2pay.PayResult;
import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.pay.config.PayConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class Easy2PayTest {

    /**
     * One entry per listener call, in call order; tests compare the whole list as a string, so an
     * extra or repeated call would show.
     */
    private final List<String> results = new ArrayList<>();
    private final SsjjPurchaseCallBackListener listener = new SsjjPurchaseCallBackListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailed() {
            results.add("failed");
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }
    };

    private Activity activity;
    private SdkServer server;
    private WelvarenTradeInfo trade;
    private SsjjThaiSsjjEasy2Pay easy2Pay;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = SdkServer.start();
        ServerUrls.baseUrl = server.baseUrl();
        PayConfigManager.merchantId = "E2Pclient1";
        PayConfigManager.secretKey = "secret";
        LoginManager.getInstance().getUserInfo().token = "tok";
        trade = new WelvarenTradeInfo();
        trade.serverId = "7";
        trade.money = "100";
        trade.callbackInfo = "role9";
        easy2Pay = SsjjThaiSsjjEasy2Pay.getInstance();
        easy2Pay.init("client1", "key1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paymentUsesTheServersOrderIdAndReportsTheResult() throws Exception {
        // Makes the next Easy2Pay payment end in success; the other test runs the same flow
        // without this call and gets failed.
        Easy2Pay.setNextResult(PayResult.Success);
        easy2Pay.easy2Pay(activity, trade, listener);
        await(() -> !results.isEmpty());
        assertEquals("[success]", results.toString());
        // ptxid is checked for the E2P prefix the test expects of the order id the server
        // returned.
        assertTrue(easy2Pay.ptxid.startsWith("E2P"));
        // The progress dialog must already be closed once the result has been reported.
        assertTrue(!easy2Pay.progressDialog.isShowing());
    }

    @Test
    public void unpaidRefusedOrUnconfiguredPayments() throws Exception {
        easy2Pay.easy2Pay(activity, trade, listener);
        await(() -> !results.isEmpty());
        assertEquals("[failed]", results.toString());

        // no order id from the server: an alert, and the listener hears nothing
        LoginManager.getInstance().getUserInfo().token = null;
        easy2Pay.easy2Pay(activity, trade, listener);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!easy2Pay.progressDialog.isShowing());

        // without Easy2Pay credentials from the pay config nothing is sent
        ShadowAlertDialog.reset();
        PayConfigManager.merchantId = "";
        easy2Pay.easy2Pay(activity, trade, listener);
        // Read without waiting: with an empty merchant id the alert is already up when easy2Pay
        // returns.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有获取到所需的充值信息，请联系技术支持", shadowOf(alert).getMessage().toString());
        // The sleep and an await whose condition is true at once leave room for any late listener
        // call, so the last assertion shows the two later cases added nothing to results.
        Thread.sleep(50);
        await(() -> true);
        assertEquals("[failed]", results.toString());
    }
}
