/*
 * Tests PayConfigManager, the singleton that loads the pay configuration from the server and fills
 * static channel lists, product tables and PayFlags. setUp points the manager at the application
 * context, sets requestCount to zero and gives the user a token. loadPayConfig is checked against
 * the SdkServer and against a local server whose every answer is unusable, while the parse methods
 * are fed JSON directly. PayFlags and the static channel fields persist across tests, so each test
 * asserts only what its own calls set. In the flags checked here, 0 goes with a parsed product
 * list and 8 with a missing or rejected one.
 */
package com.welvaren.sdk.pay.config;

import static com.welvaren.sdk.pay.PayTestSupport.await;
import static com.welvaren.sdk.pay.PayTestSupport.baseUrl;
import static com.welvaren.sdk.pay.PayTestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.sun.net.httpserver.HttpServer;
import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.base.config.SdkConfig;
import com.welvaren.sdk.base.device.DeviceInfo;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.login.data.task.TaskContext;
import com.welvaren.sdk.base.model.PayChannelInfo;
import com.welvaren.sdk.pay.flags.PayFlags;
import com.welvaren.sdk.pay.state.PayState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayConfigManagerTest {

    private Application app;
    private PayConfigManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = PayConfigManager.getInstance();
        manager.context = app;
        // Tests wait for requestCount to return to 0 to know that every load and retry has been
        // handled, so it must start from 0.
        PayConfigManager.requestCount = 0;
        LoginManager.getInstance().getUserInfo().token = "0123456789abcdef0123456789abcdef";
    }

    @Test
    public void loadPayConfigParsesTheServersConfig() throws Exception {
        SdkServer server = SdkServer.start();
        ServerUrls.baseUrl = server.baseUrl();
        try {
            manager.loadPayConfig(app);
            await(() -> PayConfigManager.requestCount == 0);
        } finally {
            server.stop();
        }
        // Index 1 of the THB Easy2Pay products: a price of 100 gives the label 100THB and the desc
        // 100THB——1000Gold.
        PayProduct product = manager.getProducts("THB_Easy2Pay")[1];
        assertEquals("100THB——1000Gold", product.desc);
        assertEquals("100THB", product.label);
        assertEquals("100", product.price);
        assertTrue(PayConfigManager.merchantId.startsWith("E2P"));
        assertEquals(0, PayFlags.easy2PayThb);
        assertEquals(0, PayFlags.codapayFlag);
        // Malaysia's list keeps only channel 12, while channel 11 is held separately as the
        // GrabPay MYR channel.
        assertEquals(Arrays.asList("12"), codes(PayConfigManager.getListForCountry("Malaysia")));
        assertEquals("11", PayConfigManager.grabPayMyrChannel.getCode());
        assertEquals(Arrays.asList("21"), codes(PayConfigManager.getListForCountry("indonesiz_codapay_two")));
        assertEquals(Arrays.asList("1"), codes(PayConfigManager.getListForCountry("dcb")));
        assertEquals(3, manager.getProducts("Telkomsel").length);
        assertEquals(Arrays.asList("paypal"), manager.getStringList("Thailand"));
        assertTrue(PayState.showThirdPartyPay);
        // The same response also sets SdkConfig's area code to 1 and turns third-party pay on.
        assertEquals("1", SdkConfig.getInstance(app).areaCode);
        // both channels of one category keep their UI config; desc and title are read separately
        assertTrue(PayBannerConfig.isTitleHiddenFor("Thailand", "codapay"));
        assertFalse(PayBannerConfig.isDescHiddenFor("Thailand", "codapay"));
        assertTrue(PayBannerConfig.isDescHiddenFor("Thailand", "easy2pay"));
        assertFalse(PayBannerConfig.isTitleHiddenFor("Thailand", "easy2pay"));
        // success starts LoginDataTask with the SDK's context
        assertEquals(app, TaskContext.context);

        // With client id YOUR_CLIENT_ID and region 8, useOnlySeaPayments is set, and changing
        // either value clears it; the original values are restored in finally because DeviceInfo
        // and WelvarenSDK are shared.
        DeviceInfo device = DeviceInfo.getInstance(app);
        String region = device.regionCode;
        String clientId = WelvarenSDK.mClientId;
        try {
            WelvarenSDK.mClientId = "YOUR_CLIENT_ID";
            device.regionCode = "8";
            manager.refreshRegionFilter();
            assertTrue(PayFlags.useOnlySeaPayments);
            device.regionCode = "1";
            manager.refreshRegionFilter();
            assertFalse(PayFlags.useOnlySeaPayments);
            WelvarenSDK.mClientId = "other";
            device.regionCode = "8";
            manager.refreshRegionFilter();
            assertFalse(PayFlags.useOnlySeaPayments);
        } finally {
            device.regionCode = region;
            WelvarenSDK.mClientId = clientId;
        }
    }

    @Test
    public void failedLoadIsRetriedUpToTheLimit() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Every request gets a 200 response with the body "busy", which the manager treats as a
        // failed load and retries.
        HttpServer server = serve(exchange -> {
            hits.incrementAndGet();
            byte[] body = "busy".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        ServerUrls.baseUrl = baseUrl(server);
        PayState.showThirdPartyPay = true;
        try {
            manager.loadPayConfig(app);
            // Three requests in all; the sleep and the extra looper pass give any further retry a
            // chance to appear before the count is checked again.
            await(() -> hits.get() == 3 && PayConfigManager.requestCount == 0);
            Thread.sleep(50);
            await(() -> true);
        } finally {
            server.stop(0);
        }
        assertEquals(3, hits.get());
        // Giving up turns third-party pay off, which is why the test sets it to true first.
        assertFalse(PayState.showThirdPartyPay);
    }

    @Test
    public void productListsGiveFlagsZeroOrEight() throws Exception {
        // goldUnit supplies the "Gold" suffix in descs; newEasy2PayThb starts at 8, so the check
        // below shows that the THB list, which lacks gold_num, does not set it to 0.
        PayConfigManager.goldUnit = "Gold";
        PayFlags.newEasy2PayThb = 8;
        manager.parseNewEasy2Pay(new JSONObject("{new_e2p: {"
                + "product_list_of_currency: {PHP: [{price: 50, gold_num: 500}], THB: [{price: 35}]},"
                + "supported_currency_code: [PHP, IDR],"
                + "product_list_of_sub_payment: {'12call': [{price: 35, gold_num: 350}], molpoint: [{price: 10}],"
                + "  ewallet: [{price: 100, gold_num: 1000}], bbl: [{price: 200, gold_num: 2000}], ktb: 'none'}}}"));
        // PHP has a complete list and is a supported currency, so its flag is 0, and a price of 50
        // becomes the label 50PHP.
        assertEquals(0, PayFlags.newEasy2PayPhp);
        assertEquals("50PHP", manager.getProducts("PHP_NewEasy2Pay")[0].label);
        assertEquals(8, PayFlags.newEasy2PayThb);
        assertEquals(0, PayFlags.call12Flag);
        // A price of 35 and a gold_num of 350 with the unit Gold give the 12call desc
        // 35THB——350Gold.
        assertEquals("35THB——350Gold", manager.getProducts("12call")[0].desc);
        // a product without gold_num fails the whole list
        assertEquals(8, PayFlags.molpointFlag);
        assertNull(manager.getProducts("molpoint"));
        // one bank list is enough for the e-wallet
        assertEquals(0, PayFlags.ewalletList);
        assertEquals(0, PayFlags.bblFlag);
        assertEquals(8, PayFlags.ktbFlag);
        assertEquals(8, PayFlags.scbFlag);
        assertEquals(0, PayFlags.ewalletFlag);
        manager.parseNewEasy2Pay(new JSONObject("{new_e2p: {product_list_of_sub_payment: {ewallet: [{price: 1, gold_num: 1}]}}}"));
        assertEquals(8, PayFlags.ewalletFlag);

        PayConfigManager.currencyCode = "USD";
        // Only the first of the two prepaid-card products is kept; its label is the recharge text,
        // and its price reads 5USD——50Gold from currencyCode USD.
        manager.parseGmolPrepaidCard(new JSONObject("{gmol_prepaid_card: {product_list: [{price: 5, gold_num: 50}, {price: 9, gold_num: 90}]}}"));
        PayProduct[] cards = manager.getProducts("GMOL_Prepaid-Card");
        assertEquals(1, cards.length);
        assertEquals("充值", cards[0].label);
        assertEquals("5USD——50Gold", cards[0].price);
        // Point 300 and gold_num 1650 give the desc MyCard 300 Points——1650Gold.
        manager.parseMycardIngame(new JSONObject("{mycard_ingame: {point_list: [{gold_num: 1650, point: 300}]}}"));
        assertEquals("MyCard 300 Points——1650Gold", manager.getProducts("MyCard_Ingame")[0].desc);
    }

    @Test
    public void channelListsByCountry() throws Exception {
        // SGD channel 7, named GrabPay, becomes grabPaySgdChannel, which leaves only channel 8 in
        // the Singapore list.
        manager.parseCodapay(new JSONObject("{codapay: {sub_payment: {"
                + "SGD: {'7': {name: 'GrabPay'}, '8': {name: 'PayNow'}},"
                + "IDR: {'1': {name: 'DCB', priority_channel: {Indosat: {product_list: [{price: 5000, gold_num: 5}]}}},"
                + "  '2': {name: 'DANA'}, '3': {name: 'dana'}}}}}"));
        manager.parseInternetBanking(new JSONObject("{internet_banking: {sub_payment: ['akbank', 'garanti'], max_money: 500}}"));
        manager.parsePrepaidCard(new JSONObject("{prepaid_card: {sub_payment: ['papara', 'ininal'], max_money: 300}}"));
        assertEquals(Arrays.asList("8"), codes(PayConfigManager.getListForCountry("Singapore")));
        assertEquals("7", PayConfigManager.grabPaySgdChannel.getCode());
        assertEquals(0, PayFlags.grabPaySgd);
        // wallet names match exactly
        assertEquals(Arrays.asList("2"), codes(PayConfigManager.getListForCountry("indonesiz_codapay_two")));
        assertEquals(Arrays.asList("3"), codes(PayConfigManager.getListForCountry("Indonesia")));
        // The DCB priority channel Indosat gets its own product table: a price of 5000 in IDR
        // gives the label 5000IDR.
        assertEquals("5000IDR", manager.getProducts("Indosat")[0].label);
        // Malaysia gets no channels from this config and yields an empty list, whereas Brazil has
        // no list at all and yields null.
        assertEquals(0, PayConfigManager.getListForCountry("Malaysia").size());
        assertEquals(Arrays.asList("akbank", "garanti"), codes(PayConfigManager.getInternetBankingList()));
        // The ininal entry of the prepaid list is also held separately as ininalCardChannel.
        assertEquals("ininal", PayConfigManager.ininalCardChannel.getCode());
        assertNull(PayConfigManager.getListForCountry("Brazil"));
    }

    @Test
    public void discountImagesAreDownloaded() throws Exception {
        // Serves the googlepay.png asset for every path, so both the logo URL and the rebate-image
        // URL download a valid image.
        HttpServer server = serve(exchange -> {
            byte[] body;
            try (InputStream in = app.getAssets().open("googlepay.png")) {
                body = in.readAllBytes();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        try {
            String base = baseUrl(server);
            manager.parseBrazilConfig(new JSONObject().put("Brazil", new JSONObject().put("pagsmile", new JSONObject()
                    .put("logo", base + "logo.png").put("rebate_img", base + "rebate.png").put("notice", "10% off"))));
            // The images download in the background; both drawables being set means both downloads
            // finished, and the rebate image was also saved to a path.
            await(() -> manager.getLogoDrawable() != null && manager.getRebateImageDrawable() != null);
        } finally {
            server.stop(0);
        }
        assertEquals("10% off", manager.getNotice());
        assertNotNull(manager.rebateImagePath);
    }

    /**
     * Takes a raw List and casts each element to PayChannelInfo to read its code.
     */
    private static List<String> codes(List channels) {
        List<String> codes = new ArrayList<>();
        for (Object c : channels) {
            codes.add(((PayChannelInfo) c).getCode());
        }
        return codes;
    }
}
