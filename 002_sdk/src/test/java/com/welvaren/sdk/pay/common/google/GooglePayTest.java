/*
 * Exercises SsjjHaiWaiGooglePayVersion3 from purchase to consumption. A purchase signed with a
 * test RSA key is verified against the public key given to init, reported to the SdkServer, and
 * consumed from BillingClient only after the server accepts it. setUp signs in a user, registers
 * the gold_100 product and builds a trade. The tests then queue or pre-own purchases, call pay or
 * checkOrderOfGP, and wait on toasts, the owned-purchase list and the pay_steps.log file the pay
 * code writes. purchasePayloadForms calls generateOrderParameter directly to check how uid, server
 * id, token, callback info and role level are read from each payload form.
 */
package com.welvaren.sdk.pay.common.google;

import static com.welvaren.sdk.pay.PayTestSupport.await;
import static com.welvaren.sdk.pay.PayTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.model.UserInfo;
import com.welvaren.utils.codec.StringCodec;
import com.welvaren.xutils.http.RequestParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stub.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    /**
     * Exactly 32 characters; the profile-id case in purchasePayloadForms expects the first 32
     * characters to be taken as the token and the rest as callback info.
     */
    private static final String TOKEN = "0123456789abcdef0123456789abcdef";

    private Activity activity;
    private SdkServer server;
    private KeyPair keys;
    private SsjjHaiWaiGooglePayVersion3 pay;
    private WelvarenTradeInfo trade;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = SdkServer.start();
        ServerUrls.baseUrl = server.baseUrl();
        WelvarenSDK.mClientKey = "client-key";
        BillingClient.reset();
        BillingClient.addSku("gold_100", 990000, "USD");
        UserInfo user = LoginManager.getInstance().getUserInfo();
        user.uid = "42";
        user.token = TOKEN;
        // Each run makes its own key pair, and only signatures made with keys.getPrivate() pass
        // the check against the public key handed to init.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        pay = new SsjjHaiWaiGooglePayVersion3();
        // init receives the public key as the Base64 of its X.509 encoding.
        pay.init(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        trade = new WelvarenTradeInfo();
        trade.sku = "gold_100";
        trade.callbackInfo = "role9";
        trade.roleLevel = "3";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paidPurchaseIsVerifiedReportedAndConsumed() throws Exception {
        // The next billing flow returns the paid purchase GPA.1, signed with the matching key; on
        // success the recharge-success toast shows, the purchase is consumed and a success step
        // with its order id is logged.
        BillingClient.setNextPurchase("GPA.1", keys.getPrivate());
        pay.pay(activity, trade);
        await(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> BillingClient.ownedPurchases().isEmpty());
        assertTrue(steps().contains("發送訂單到平臺成功，儲值成功 | GPA.1"));
    }

    @Test
    public void failedReportKeepsThePurchaseUntilALaterPassResendsIt() throws Exception {
        // With an unreachable base URL the report fails, the failure toast shows and the purchase
        // stays owned.
        ServerUrls.baseUrl = "http://127.0.0.1:1/";
        BillingClient.setNextPurchase("GPA.2", keys.getPrivate());
        pay.pay(activity, trade);
        await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, BillingClient.ownedPurchases().size());

        ServerUrls.baseUrl = server.baseUrl();
        // Clearing lastClickTime gets past the repeat-click guard in pay; the next pay resends the
        // leftover purchase and consumes it once the report succeeds.
        pay.lastClickTime = 0;
        pay.pay(activity, trade);
        await(() -> BillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void unpaidFlowReportsNothingAndAllowsTheNextPay() throws Exception {
        // With no purchase queued the flow ends unpaid; a second pay made right after is ignored,
        // so mTradeInfo keeps the first trade.
        pay.pay(activity, trade);
        WelvarenTradeInfo second = new WelvarenTradeInfo();
        pay.pay(activity, second);
        assertSame(trade, pay.mTradeInfo);
        // Once the last click is more than 4 s old, pay accepts a new trade; in the meantime
        // nothing was bought and no toast was shown.
        await(() -> pay.lastClickTime < System.currentTimeMillis() - 4000);
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        pay.pay(activity, second);
        assertSame(second, pay.mTradeInfo);
    }

    @Test
    public void leftoversAreResentWhenSignedAndConsumedOnlyWhenAccepted() throws Exception {
        // With no user signed in, only the identifiers carried inside each purchase are available
        // for its report.
        UserInfo user = LoginManager.getInstance().getUserInfo();
        user.uid = null;
        user.token = null;
        Purchase accepted = purchase("{orderId: 'GPA.3', productId: 'gold_100', purchaseToken: 't3',"
                + " developerPayload: 'x_SSJJ_cb_SSJJ_tok_SSJJ_42_SSJJ_7'}", keys.getPrivate());
        Purchase refused = purchase("{orderId: 'GPA.4', productId: 'gold_100', purchaseToken: 't4',"
                + " developerPayload: 'x_SSJJ_cb'}", keys.getPrivate());
        // without an order id the item is granted through obtainSku, then consumed
        Purchase noOrderId = purchase("{productId: 'gold_100', purchaseToken: 't8'}", keys.getPrivate());
        // purchaseState 2 keeps this purchase owned and unreported.
        Purchase pending = purchase("{orderId: 'GPA.5', productId: 'gold_100', purchaseToken: 't5', purchaseState: 2}", keys.getPrivate());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // Signed with an unrelated key, this purchase fails verification against the key given to
        // init.
        Purchase forged = purchase("{orderId: 'GPA.6', productId: 'gold_100', purchaseToken: 't6'}",
                generator.generateKeyPair().getPrivate());
        // A validly signed purchase owned after the forged one; the assertions below expect it to
        // stay owned and unreported.
        Purchase afterForged = purchase("{orderId: 'GPA.7', productId: 'gold_100', purchaseToken: 't7',"
                + " developerPayload: 'x_SSJJ_cb_SSJJ_tok_SSJJ_42_SSJJ_7'}", keys.getPrivate());
        for (Purchase p : new Purchase[] {accepted, refused, noOrderId, pending, forged, afterForged}) {
            BillingClient.addOwnedPurchase(p);
        }

        // checkOrderOfGP connects and resends what the account still holds
        pay.checkOrderOfGP(activity, "");
        // Waits for the refusal of GPA.4 to be logged and for the accepted and order-less
        // purchases to be consumed; the remaining four must stay in their original order.
        await(() -> steps().contains("儲值失败 | GPA.4") && !BillingClient.ownedPurchases().contains(accepted)
                && !BillingClient.ownedPurchases().contains(noOrderId));
        assertEquals(tokens(refused, pending, forged, afterForged), tokens(BillingClient.ownedPurchases().toArray(new Purchase[0])));
        assertTrue(!steps().contains("GPA.5") && !steps().contains("GPA.6") && !steps().contains("GPA.7"));
    }

    @Test
    public void purchasePayloadForms() throws Exception {
        // The encoded account id u__42s__7 gives uid 42 and server id 7, and the profile id
        // c__cb9t__TOK gives callback info cb9 and token TOK; ip comes out as 0.
        Map<String, String> q = order("{obfuscatedAccountId: '" + StringCodec.encode("u__42s__7")
                + "', obfuscatedProfileId: 'c__cb9t__TOK'}");
        assertEquals("42", q.get("uid"));
        assertEquals("7", q.get("server_id"));
        assertEquals("cb9", q.get("callback_info"));
        assertEquals("TOK", q.get("oauth_token"));
        assertEquals("0", q.get("ip"));
        assertEquals("GPA.9", q.get("orderId"));

        // A profile id without the c__ form is read as a 32-character token followed by callback
        // info: TOKEN plus role9 splits into TOKEN and role9, while "short" is all token with
        // empty callback info.
        q = order("{obfuscatedAccountId: '" + StringCodec.encode("u__42s__7") + "', obfuscatedProfileId: '" + TOKEN + "role9'}");
        assertEquals(TOKEN, q.get("oauth_token"));
        assertEquals("role9", q.get("callback_info"));

        q = order("{obfuscatedAccountId: '" + StringCodec.encode("u__42s__7") + "', obfuscatedProfileId: 'short'}");
        assertEquals("short", q.get("oauth_token"));
        assertEquals("", q.get("callback_info"));

        // without identifiers the signed-in user's values are sent
        LoginManager.getInstance().getUserInfo().uid = "77";
        q = order("{}");
        assertEquals("77", q.get("uid"));
        assertEquals(TOKEN, q.get("oauth_token"));
        assertEquals("1", q.get("server_id"));

        // The developerPayload splits at each _SSJJ_; after the first field come callback info cb,
        // token tok, uid 42, server id 7 and role level 5.
        q = order("{developerPayload: 'x_SSJJ_cb_SSJJ_tok_SSJJ_42_SSJJ_7_SSJJ_5'}");
        assertEquals("cb", q.get("callback_info"));
        assertEquals("tok", q.get("oauth_token"));
        assertEquals("42", q.get("uid"));
        assertEquals("7", q.get("server_id"));
        assertEquals("5", q.get("roleLevel"));
    }

    private Map<String, String> order(String fields) throws Exception {
        // Adds the fixed order and product ids, signs the JSON as a purchase, and returns the
        // parameters that generateOrderParameter fills, decoded by query.
        JSONObject json = new JSONObject(fields).put("orderId", "GPA.9").put("productId", "gold_100");
        RequestParams params = new RequestParams();
        pay.generateOrderParameter(params, purchase(json.toString(), keys.getPrivate()));
        return query(params.getQuery());
    }

    private static Purchase purchase(String json, PrivateKey key) throws Exception {
        // Passing the text through JSONObject turns the lenient test literals into strict JSON,
        // and the SHA1withRSA signature covers exactly those UTF-8 bytes.
        String data = new JSONObject(json).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return new Purchase(data, Base64.getEncoder().encodeToString(signer.sign()));
    }

    private static List<String> tokens(Purchase... purchases) {
        List<String> tokens = new ArrayList<>();
        for (Purchase p : purchases) {
            tokens.add(p.getPurchaseToken());
        }
        return tokens;
    }

    private String steps() {
        // The pay code records its steps in pay_steps.log under the files dir; a missing file
        // reads as empty, so the contains checks simply come out false.
        File file = new File(activity.getFilesDir(), "pay_steps.log");
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
