/*
 * Fetches the payment configuration from the server's pay/util/config endpoint and turns its JSON
 * into in-memory catalogues that payment screens query. loadPayConfig stores the context,
 * recomputes PayFlags.useOnlySeaPayments and sends a GET whose response goes to PayConfigCallback.
 * Each parse method looks for one top-level key and builds PayProduct arrays or PayChannelInfo
 * lists from it; when that succeeds, it sets the matching PayFlags field to 0. Products sit in
 * productMap under per-channel keys and per-country channels in static fields. Display lists, UI
 * banner settings and the Brazil discount assets have their own fields, all read back through
 * package-level getters.
 */
package com.welvaren.sdk.pay.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.welvaren.sdk.ResultCallback;
import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.channel.ChannelSwitch;
import com.welvaren.sdk.base.device.DeviceInfo;
import com.welvaren.sdk.base.model.PayChannelInfo;
import com.welvaren.sdk.base.util.CookieUtils;
import com.welvaren.sdk.base.util.UrlUtils;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.ui.ImageUtils;
import com.welvaren.sdk.pay.flags.PayFlags;
import com.welvaren.utils.SsjjLog;
import com.welvaren.xutils.HttpUtils;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.client.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance. The instance maps belong to the object, while the channel
 * lists and several config values are static. The static ones are replaced only when the matching
 * parse method runs again.
 */
public class PayConfigManager {
    private static PayConfigManager instance;

    /**
     * Suffix appended to the gold amount in every product label. This class reads it but never
     * assigns it, so string concatenation writes "null" into labels until it is assigned.
     */
    static String goldUnit;
    /**
     * Currency suffix used in PayPal, GMOL prepaid card and GMOL e-wallet labels and display
     * prices. It is likewise never assigned in this class.
     */
    static String currencyCode;
    static String region;

    public static String countryCode="";

    /**
     * Easy2Pay merchant credentials. parseEasy2Pay overwrites both from the THB entry of
     * e2p_parameter; they stay empty strings until that parse reaches them.
     */
    public static String merchantId = "";
    public static String secretKey = "";

    static String defaultChannel = "99";

    Context context;

    ResultCallback defaultListener = new PayConfigLoadedCallback(this);

    /**
     * key为payType
     */
    private final Map productMap = new HashMap();

    /**
     * Maps a category name to its List of channel name strings. parseStringLists fills it and
     * getStringList reads it.
     */
    private final Map stringListMap = new HashMap();

    /**
     * Maps a category name to a Map from channel name to PayBannerConfig. parseUiConfig fills it
     * and getUiConfig reads it.
     */
    private final Map uiConfigMap = new HashMap();

    /**
     * Builds the PayProduct array for the JSON array under payType and stores it in productMap
     * under that same key. Returns 0 on success and 8 when the key is missing or any entry lacks
     * price or gold_num; in that case productMap is left untouched. Every label uses the THB
     * suffix whatever the key: price "100", gold_num "500" and goldUnit "G" give "100THB——500G",
     * display price "100THB" and raw price "100".
     */
    private int parseProductList(JSONObject config, String payType) {
        int flag = 0;
        try {
            JSONArray productArray = config.getJSONArray(payType);
            PayProduct[] products = new PayProduct[productArray.length()];
            for (int i = 0; i < productArray.length(); i++) {
                JSONObject product = productArray.getJSONObject(i);
                String price = product.getString("price");
                String desc = price + "THB" + "——" + product.getString("gold_num") + goldUnit;
                products[i] = new PayProduct(desc, price + "THB", product.getString("price"));
            }
            // The array is stored only after every entry has parsed, so a bad entry never leaves a
            // half-filled array in the map.
            productMap.put(payType, products);
        } catch (Exception e) {
            e.printStackTrace();
            flag = 8;
        }
        return flag;
    }

    /**
     * Works like parseProductList but reads the array under currencyKey and uses that currency as
     * the label suffix. The result is stored under productMapKey. "IDR" with key
     * "IDR_NewEasy2Pay", price "15000" and gold_num "300" gives "15000IDR——300" plus goldUnit.
     * Returns 8 at once when currencyKey is absent.
     */
    private int parseEasy2PayProducts(JSONObject productJsonObj, String currencyKey, String productMapKey) {
        int flag = 0;
        try {
            if(!productJsonObj.has(currencyKey)) {
                return 8;
            }
            JSONArray productArray = productJsonObj.getJSONArray(currencyKey);
            SsjjLog.info("", "payType:" + currencyKey + "," + productArray.toString());
            PayProduct[] products = new PayProduct[productArray.length()];
            for (int i = 0; i < productArray.length(); i++) {
                JSONObject product = productArray.getJSONObject(i);
                String price = product.getString("price");
                String desc = price + currencyKey + "——" + product.getString("gold_num") + goldUnit;
                products[i] = new PayProduct(desc, price + currencyKey, product.getString("price"));
            }
            productMap.put(productMapKey, products);
        } catch (Exception e) {
            e.printStackTrace();
            flag = 8;
        }
        return flag;
    }

    /**
     * Hold the MYR and SGD codapay channels named GrabPay, which are kept out of the country
     * lists, and the ininal prepaid card channel. Each stays null until the corresponding parse
     * finds it.
     */
    static PayChannelInfo grabPayMyrChannel = null;
    static PayChannelInfo grabPaySgdChannel = null;
    static PayChannelInfo ininalCardChannel = null;

    //东南亚的
    private static List malaysiaList = null;
    private static List singaporeList = null;
    private static List philippinesList = null;
    private static List indonesiaList = null;
    private static List thailandList = null;
    private static List myanmarList = null;


    /**
     * dcbList holds the IDR codapay channel with code "1". indonesiaCodapayTwoList holds the other
     * IDR channels whose name appears in walletNames.
     */
    private static List dcbList = null;
    private static List indonesiaCodapayTwoList = null;

    /**
     * Created by parseCodapay and filled by parseInternetBanking, so it is null until a codapay
     * config has been parsed.
     */
    private static List internetBankingList = null;

    private static PayChannelInfo telenorChannel = null;

    /**
     * Pagsmile BRL channels keyed by channel code, rebuilt by parsePagsmile.
     */
    private static Map brazilMap = null;


    /**
     * Exact channel names that send an IDR codapay channel to indonesiaCodapayTwoList instead of
     * indonesiaList. List.contains compares with String.equals, so matching is case-sensitive.
     */
    private final static String walletNames[] = new String[]{"True Money Agent", "DANA", "OVO", "LinkAja", "GO-PAY", "Kredivo"};

    //根据国家名称来获取所支持的通道
    static List getListForCountry(String categoryName) {
        // Names must match exactly, and the result is the live static list. parseCodapay replaces
        // the lists with new objects, so a caller holding an old reference does not see later
        // parses. Returns null for unknown names, and for every name before parseCodapay has run.
        if ("Malaysia".equals(categoryName)) {
            return malaysiaList;
        } else if ("Philippines".equals(categoryName)) {
            return philippinesList;
        } else if ("Singapore".equals(categoryName)) {
            return singaporeList;
        } else if ("Indonesia".equals(categoryName)) {
            return indonesiaList;
        } else if ("Thailand".equals(categoryName)) {
            return thailandList;
        } else if ("Myanmar".equals(categoryName)) {
            return myanmarList;
        } else if ("dcb".equals(categoryName)) {
            return dcbList;
        } else if ("indonesiz_codapay_two".equals(categoryName)) {
            return indonesiaCodapayTwoList;
        } else {
            return null;
        }
    }


    //根据国家名称来获取所支持的通道
    static Map getMapForCountry(String categoryName) {
        // Only "Brazil" maps to anything, and that map is null until parsePagsmile has created it.
        if ("Brazil".equals(categoryName)) {
            return brazilMap;
        } else {
            return null;
        }
    }

    /**
     * Counts loadPayConfig calls since the class was loaded; it is used only in the log line.
     */
    static int requestCount = 0;

    /**
     * Lazily creates the shared instance. The null check is repeated inside the class lock, so two
     * threads racing on the first call still get one object.
     */
    public static PayConfigManager getInstance() {
        if (instance == null) {
            synchronized (PayConfigManager.class) {
                if (instance == null) {
                    instance = new PayConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从服务器拉取支付配置
     *
     * @param context
     */
    public void loadPayConfig(final Context context) {
        // Must be stored before refreshRegionFilter, which passes it to DeviceInfo.getInstance.
        // The image downloads also write into its external files directory.
        this.context = context;

        requestCount++;

        refreshRegionFilter();

        SsjjLog.info("getPayConfig请求次数为：" + requestCount);
        try {
            // If building or sending the request throws, it is tried once more with a null
            // listener, so no retry callback is attached the second time.
            requestPayConfig(context, new PayConfigRetryCallback(this, context));
        } catch (Exception e) {
            requestPayConfig(context, null);
        }
    }

    /**
     * Sends a GET to the base URL plus pay/util/config carrying device parameters, the user's
     * oauth token, the app version code and the stored cookie. The response goes to
     * PayConfigCallback together with listener, which may be null.
     */
    public void requestPayConfig(Context context, ResultCallback listener) {

        String requestUrl = ServerUrls.getBaseUrl() + "pay/util/config";

        RequestParams requestParams = new RequestParams();
        // Creates the shared device info on first use so that addParams below has an object to
        // call.
        if (LoginManager.deviceInfo == null) {
            LoginManager.deviceInfo = DeviceInfo.getInstance(context);
        }
        LoginManager.deviceInfo.addParams(requestParams);
        // Needs a logged-in user info object, because getUserInfo().token is read without a null
        // check.
        requestParams.addParameter("oauth_token", LoginManager.getInstance().getUserInfo().token);
        String versionCode = DeviceInfo.getInstance(context).versionCode;
        requestParams.addParameter("version_code", versionCode);
        requestParams.addHeader("Cookie", CookieUtils.getCookie(context));

        HttpUtils httpUtils = new HttpUtils(10000);

        httpUtils.send(HttpMethod.GET, requestUrl, requestParams, new PayConfigCallback(this, listener));

    }

    /**
     * Sets PayFlags.useOnlySeaPayments to true only when the client id equals the fixed literal or
     * ChannelSwitch is enabled, and the device regionCode is also "8". Every other case sets it to
     * false, so each call fully recomputes the flag.
     */
    public void refreshRegionFilter() {
        boolean show = "YOUR_CLIENT_ID".equals(WelvarenSDK.mClientId) || ChannelSwitch.getInstance().isEnabled();
        if (show) {
            // Reads the context field, so loadPayConfig must have stored it first.
            if ("8".equals(DeviceInfo.getInstance(context).regionCode)) {
                SsjjLog.info("只显示越南支付");
                PayFlags.useOnlySeaPayments = true;
            } else {
                SsjjLog.info("显示所有国家");
                PayFlags.useOnlySeaPayments = false;
            }
        } else {
            PayFlags.useOnlySeaPayments = false;
        }
    }

    /**
     * 获得productMap中指定景下的数据
     *
     * @param field
     * @return
     */
    PayProduct[] getProducts(String field) {
        // Returns null when nothing has been parsed yet, and also when field is not a key. Keys
        // are the ones the parse methods use, such as PayPal, Indosat, MyCard_Ingame or
        // THB_Easy2Pay.
        return productMap.isEmpty() ? null : (PayProduct[]) productMap.get(field);
    }

    /**
     * Sets googleWalletEnabled both ways from the mere presence of the google_wallet key, so a
     * later config without the key turns it off.
     */
    void parseGoogleWallet(JSONObject clientJson) {
        if (clientJson.has("google_wallet")) {
            PayFlags.googleWalletEnabled = true;
        } else {
            PayFlags.googleWalletEnabled = false;
        }
    }

    /**
     * Local file of the Brazil pagsmile discount logo. downloadLogo sets it when the file is
     * already cached.
     */
    String logoPath;

    /**
     * Turns the URL into a file name with UrlUtils.toFileKey under the external files directory,
     * so one URL always maps to one cache file. A cached file is used at once. Otherwise a
     * download starts with DiscountLogoCallback given the target path, and logoPath is not touched
     * here in that branch.
     */
    private void downloadLogo(String url) {
        String localFile = context.getExternalFilesDir(null) + "/welvaren/cache/haiwai" + UrlUtils.toFileKey(url);
        File logoFile = new File(localFile);
        if (logoFile.exists()) {
            logoPath = localFile;
        } else {
            new HttpUtils().download(url, localFile, true, true, new DiscountLogoCallback(this, localFile));
        }
    }

    /**
     * Runs only when codapay is present. It first replaces every static country list,
     * internetBankingList included, with a new empty one, dropping earlier results. Each currency
     * under sub_payment feeds its own list, and each key becomes the channel code. An exception
     * part way leaves the lists partly filled and skips codapayFlag, which is set to 0 only after
     * all currencies parse.
     */
    void parseCodapay(JSONObject clientJson) {

        if (clientJson.has("codapay")) {
            try {
                malaysiaList = new ArrayList();
                indonesiaList = new ArrayList();
                philippinesList = new ArrayList();
                singaporeList = new ArrayList();
                thailandList = new ArrayList();
                myanmarList = new ArrayList();
                dcbList = new ArrayList();
                indonesiaCodapayTwoList = new ArrayList();
                internetBankingList = new ArrayList();

                List walletList = Arrays.asList(walletNames);

                // The codapay value is read with getString and parsed again as a JSON object.
                JSONObject codapayJson = new JSONObject(clientJson.getString("codapay"));
                JSONObject subPayments = codapayJson.getJSONObject("sub_payment");

                if (subPayments.has("MYR")) {
                    JSONObject myrPays = subPayments.getJSONObject("MYR");
                    Iterator payIterator = myrPays.keys();
                    while (payIterator.hasNext()) {
                        String payCode = payIterator.next().toString();
                        // Skips empty keys; every other key becomes the channel's code.
                        if (payCode != null && !"".equals(payCode)) {
                            JSONObject payJson = myrPays.getJSONObject(payCode);

                            PayChannelInfo channelInfo = new PayChannelInfo();
                            // parse returns the object to keep, so its result replaces the fresh
                            // instance.
                            channelInfo = channelInfo.parse(payJson);
                            channelInfo.setCode(payCode);
                            channelInfo.setCurrency("MYR");

                            // A GrabPay channel goes to grabPayMyrChannel instead of malaysiaList.
                            // If several entries are named GrabPay, the last one iterated wins.
                            if ("GrabPay".equals(payJson.getString("name"))) {
                                PayFlags.grabPayMyr = 0;
                                grabPayMyrChannel = channelInfo;
                            } else {
                                malaysiaList.add(channelInfo);
                            }

                        }

                    }
                }

                if (subPayments.has("IDR")) {
                    JSONObject idrPays = subPayments.getJSONObject("IDR");
                    Iterator payIterator = idrPays.keys();
                    while (payIterator.hasNext()) {
                        String payCode = payIterator.next().toString();
                        if (payCode != null && !"".equals(payCode)) {
                            // Code "1" is the single channel put in dcbList. Its optional
                            // priority_channel block adds Indosat and Telkomsel product lists to
                            // productMap with IDR labels: price "10000" and gold_num "50" give
                            // "10000IDR——50" plus goldUnit.
                            if ("1".equals(payCode)) {
                                JSONObject payJson = idrPays.getJSONObject(payCode);
                                PayChannelInfo channelInfo = new PayChannelInfo();
                                channelInfo = channelInfo.parse(payJson);
                                channelInfo.setCode(payCode);
                                channelInfo.setCurrency("IDR");
                                PayFlags.idrPrimary = 0;
                                dcbList.add(channelInfo);

                                if (payJson.has("priority_channel")) {
                                    JSONObject priorityChannels = payJson.getJSONObject("priority_channel");
                                    if (priorityChannels.has("Indosat")) {
                                        JSONObject indosatJson = priorityChannels.getJSONObject("Indosat");
                                        JSONArray productArray = indosatJson.getJSONArray("product_list");
                                        PayProduct[] products = new PayProduct[productArray.length()];
                                        for (int i = 0; i < productArray.length(); i++) {
                                            JSONObject product = productArray.getJSONObject(i);
                                            String price = product.getString("price");
                                            String desc = price + "IDR" + "——" + product.getString("gold_num") + goldUnit;
                                            products[i] = new PayProduct(desc, price + "IDR", product.getString("price"));
                                        }

                                        productMap.put("Indosat", products);
                                        PayFlags.indosatFlag = 0;
                                    }
                                    if (priorityChannels.has("Telkomsel")) {
                                        JSONObject telkomselJson = priorityChannels.getJSONObject("Telkomsel");
                                        JSONArray productArray = telkomselJson.getJSONArray("product_list");
                                        PayProduct[] products = new PayProduct[productArray.length()];
                                        for (int i = 0; i < productArray.length(); i++) {
                                            JSONObject product = productArray.getJSONObject(i);
                                            String price = product.getString("price");
                                            String desc = price + "IDR" + "——" + product.getString("gold_num") + goldUnit;
                                            products[i] = new PayProduct(desc, price + "IDR", product.getString("price"));
                                        }
                                        productMap.put("Telkomsel", products);
                                        PayFlags.telkomselFlag = 0;
                                    }
                                }
                            } else {
                                JSONObject payJson = idrPays.getJSONObject(payCode);
                                PayChannelInfo channelInfo = new PayChannelInfo();
                                channelInfo = channelInfo.parse(payJson);
                                String channelName = payJson.getString("name");
                                channelInfo.setCode(payCode);
                                channelInfo.setCurrency("IDR");

                                // Names found in walletNames go to indonesiaCodapayTwoList and set
                                // idrCodapayTwoFlag. All other IDR channels go to indonesiaList.
                                if (walletList.contains(channelName)) {
                                    PayFlags.idrCodapayTwoFlag = 0;
                                    indonesiaCodapayTwoList.add(channelInfo);
                                } else {
                                    indonesiaList.add(channelInfo);
                                }
                            }
                        }
                    }
                }

                if (subPayments.has("PHP")) {
                    JSONObject phpPays = subPayments.getJSONObject("PHP");
                    Iterator payIterator = phpPays.keys();
                    while (payIterator.hasNext()) {
                        String payCode = payIterator.next().toString();
                        if (payCode != null && !"".equals(payCode)) {
                            JSONObject payJson = phpPays.getJSONObject(payCode);
                            PayChannelInfo channelInfo = new PayChannelInfo();
                            channelInfo = channelInfo.parse(payJson);
                            channelInfo.setCode(payCode);
                            channelInfo.setCurrency("PHP");

                            philippinesList.add(channelInfo);
                        }
                    }
                }

                if (subPayments.has("SGD")) {
                    JSONObject sgdPays = subPayments.getJSONObject("SGD");
                    Iterator payIterator = sgdPays.keys();
                    while (payIterator.hasNext()) {
                        String payCode = payIterator.next().toString();
                        if (payCode != null && !"".equals(payCode)) {
                            JSONObject payJson = sgdPays.getJSONObject(payCode);

                            PayChannelInfo channelInfo = new PayChannelInfo();
                            channelInfo = channelInfo.parse(payJson);
                            channelInfo.setCode(payCode);
                            channelInfo.setCurrency("SGD");

                            // Same GrabPay split as for MYR, this time into grabPaySgdChannel.
                            if ("GrabPay".equals(payJson.getString("name"))) {
                                PayFlags.grabPaySgd = 0;
                                grabPaySgdChannel = channelInfo;
                            } else {
                                singaporeList.add(channelInfo);
                            }
                        }

                    }
                }

                if (subPayments.has("THB")) {
                    JSONObject thbPays = subPayments.getJSONObject("THB");
                    Iterator payIterator = thbPays.keys();
                    while (payIterator.hasNext()) {
                        String payCode = payIterator.next().toString();
                        if (payCode != null && !"".equals(payCode)) {
                            JSONObject payJson = thbPays.getJSONObject(payCode);
                            PayChannelInfo channelInfo = new PayChannelInfo();
                            channelInfo = channelInfo.parse(payJson);
                            channelInfo.setCode(payCode);
                            channelInfo.setCurrency("THB");

                            thailandList.add(channelInfo);
                        }
                    }
                }

                if (subPayments.has("MMR")) {
                    JSONObject mmrPays = subPayments.getJSONObject("MMR");
                    Iterator payIterator = mmrPays.keys();
                    while (payIterator.hasNext()) {
                        String payCode = payIterator.next().toString();
                        if (payCode != null && !"".equals(payCode)) {
                            JSONObject payJson = mmrPays.getJSONObject(payCode);
                            PayChannelInfo channelInfo = new PayChannelInfo();
                            channelInfo = channelInfo.parse(payJson);
                            channelInfo.setCode(payCode);
                            channelInfo.setCurrency("MMR");

                            myanmarList.add(channelInfo);
                        }
                    }
                }

                // Reached only if every currency present parsed without throwing.
                PayFlags.codapayFlag = 0;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Returns the live list, or null when parseCodapay has not created it yet.
     */
    public static List getInternetBankingList() {
        return internetBankingList;
    }

    /**
     * 解析paypal json字符串,置PayFlags.paypalFlag和productMap
     */
    void parsePaypal(JSONObject paypalConfig) {
        // Builds PayPal products with currencyCode as the suffix: price "4.99", gold_num "100" and
        // currencyCode "USD" give "4.99USD——100" plus goldUnit. paypalFlag becomes 0 only if every
        // entry parses; otherwise the map and the flag keep their previous state.
        if (paypalConfig.has("paypal")) {
            try {
                JSONObject paypalJson = new JSONObject(paypalConfig.getString("paypal"));
                JSONArray productArray = paypalJson.getJSONArray("product_list");
                PayProduct[] products = new PayProduct[productArray.length()];
                for (int i = 0; i < productArray.length(); i++) {
                    JSONObject product = productArray.getJSONObject(i);
                    String price = product.getString("price");
                    String desc = price + currencyCode + "——" + product.getString("gold_num") + goldUnit;
                    products[i] = new PayProduct(desc, price + currencyCode, product.getString("price"));
                }
                productMap.put("PayPal", products);
                PayFlags.paypalFlag = 0;
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    void parseGmolPrepaidCard(JSONObject gmolPrepaidCardJson) {
        // Keeps only the first product_list entry, and an empty list throws at index 0, leaving
        // the flag unset. The stored PayProduct uses the full description as both its first and
        // third argument, with a fixed second argument.
        if (gmolPrepaidCardJson.has("gmol_prepaid_card")) {
            try {
                JSONObject gmolPrepaidCardSubJson = new JSONObject(gmolPrepaidCardJson.getString("gmol_prepaid_card"));
                JSONArray gmolPrepaidCardArray = gmolPrepaidCardSubJson.getJSONArray("product_list");
                //只取第一个商品
                String gmolPrepaidCardPrice = gmolPrepaidCardArray.getJSONObject(0).getString("price");
                String gmolPrepaidCardDescription = gmolPrepaidCardPrice + currencyCode + "——" + gmolPrepaidCardArray.getJSONObject(0).getString("gold_num") + goldUnit;
                PayProduct[] products = new PayProduct[1];
                products[0] = new PayProduct(gmolPrepaidCardDescription, "充值", gmolPrepaidCardDescription);
                productMap.put("GMOL_Prepaid-Card", products);
                PayFlags.gmolPrepaidCardFlag = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 解析new_e2p配置 */
    final void parseNewEasy2Pay(JSONObject payConfig) throws JSONException {
        // A malformed new_e2p value throws JSONException to the caller, while the per-currency and
        // sub-payment parses catch their own errors. A currency is parsed only when
        // supported_currency_code lists it and product_list_of_currency also holds it. The
        // resulting 0 or 8 goes into its PayFlags field, and a currency that is not listed keeps
        // its previous flag.
        final String newE2pName = "new_e2p";
        if (payConfig.has(newE2pName)) {
            JSONObject newEasyObj = new JSONObject(payConfig.getString(newE2pName));
            if (newEasyObj.has("product_list_of_currency") && newEasyObj.has("supported_currency_code")) {
                JSONObject productJsonObj = new JSONObject(newEasyObj.getString("product_list_of_currency"));//价格列表配置
                JSONArray supportedCurrencyArray = newEasyObj.getJSONArray("supported_currency_code");//支持币种

                //菲律宾
                if (containsString(supportedCurrencyArray, "PHP")) {
                    if (productJsonObj.has("PHP")) {
                        PayFlags.newEasy2PayPhp = parseEasy2PayProducts(productJsonObj, "PHP", "PHP_NewEasy2Pay");
                    }
                }

                //泰铢
                if (containsString(supportedCurrencyArray, "THB")) {
                    if (productJsonObj.has("THB")) {
                        PayFlags.newEasy2PayThb = parseEasy2PayProducts(productJsonObj, "THB", "THB_NewEasy2Pay");
                    }
                }

                //印尼
                if (containsString(supportedCurrencyArray, "IDR")) {
                    if (productJsonObj.has("IDR")) {
                        PayFlags.newEasy2PayIdr = parseEasy2PayProducts(productJsonObj, "IDR", "IDR_NewEasy2Pay");
                    }
                }

                //马来西亚
                if (containsString(supportedCurrencyArray, "MYR")) {
                    if (productJsonObj.has("MYR")) {
                        PayFlags.newEasy2PayMyr = parseEasy2PayProducts(productJsonObj, "MYR", "MYR_NewEasy2Pay");
                    }
                }
            }

            // Runs whenever new_e2p exists, even when the two currency keys above are missing.
            parseSubPaymentProducts(newEasyObj);
        }
    }

    /**
     * 解析product_list_of_sub_payment下各支付方式的商品列表
     */
    private void parseSubPaymentProducts(JSONObject newEasyPay) {
        // Each sub-payment key that is found sets its flag to the parseProductList result. The
        // ewallet block also parses the four bank keys unconditionally, each giving 8 if absent,
        // and then combines them in computeEWalletFlag.
        if (newEasyPay.has("product_list_of_sub_payment")) {
            try {
                JSONObject subPayment = newEasyPay.getJSONObject("product_list_of_sub_payment");
                if (subPayment.has("12call")) {
                    PayFlags.call12Flag = parseProductList(subPayment, "12call");
                }
                if (subPayment.has("molpoint")) {
                    PayFlags.molpointFlag = parseProductList(subPayment, "molpoint");
                }
                if (subPayment.has("truemoney")) {
                    PayFlags.truemoneyFlag = parseProductList(subPayment, "truemoney");
                }
                if (subPayment.has("dtachappy")) {
                    PayFlags.dtachappyFlag = parseProductList(subPayment, "dtachappy");
                }
                if (subPayment.has("ewallet")) {
                    PayFlags.ewalletList = parseProductList(subPayment, "ewallet");

                    // Both ewallet flags copy the ewallet list result, which is 0 or 8.
                    PayFlags.ewalletPrimary = PayFlags.ewalletList;
                    PayFlags.ewalletSecondary = PayFlags.ewalletList;

                    PayFlags.bblFlag = parseProductList(subPayment, "bbl");
                    PayFlags.bayFlag = parseProductList(subPayment, "bay");
                    PayFlags.ktbFlag = parseProductList(subPayment, "ktb");
                    PayFlags.scbFlag = parseProductList(subPayment, "scb");
                    // Must follow the four bank parses above, because it sums their freshly set
                    // flags.
                    PayFlags.ewalletFlag = computeEWalletFlag();

                    SsjjLog.info("NewEasy2配置解析完毕" + productMap.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Needs product_list_of_currency, e2p_parameter and supported_currency_code together, and only
     * THB is handled. The THB merchant item sets the static merchantId and secretKey before any
     * product is built. A failure in the product loop therefore leaves the new credentials in
     * place, but with no THB_Easy2Pay entry and easy2PayThb unchanged.
     */
    final void parseEasy2Pay(JSONObject payConfig) throws JSONException {
        final String easy2payName = "easy2pay";
        if (payConfig.has(easy2payName)) {
            JSONObject easy2paymentJsonObj = new JSONObject(payConfig.getString(easy2payName));
            if (easy2paymentJsonObj.has("product_list_of_currency")
                    && easy2paymentJsonObj.has("e2p_parameter")
                    && easy2paymentJsonObj.has("supported_currency_code")) {
                JSONObject productJsonObj = new JSONObject(easy2paymentJsonObj
                        .getString("product_list_of_currency"));//一个前缀下的金额列表
                JSONObject merchantJsonObj = new JSONObject(easy2paymentJsonObj
                        .getString("e2p_parameter"));//一个前缀下的商户信息
                //简单处理，只支持一个币种
                JSONArray supportedCurrencyArray = easy2paymentJsonObj
                        .getJSONArray("supported_currency_code");
                try {
                    if (containsString(supportedCurrencyArray, "THB")) {
                        // The merchant and product sections both need a THB entry; otherwise the
                        // method returns with nothing changed.
                        if (merchantJsonObj.has("THB")
                                && productJsonObj.has("THB")) {

                        } else {
                            return;
                        }

                        JSONObject merchantItem = merchantJsonObj.getJSONObject("THB");
                        merchantId = merchantItem.getString("merchant_id");
                        secretKey = merchantItem.getString("secret_key");
                        String product_key = "THB_Easy2Pay";//easy2pay THB
                        JSONArray productArray = productJsonObj.getJSONArray("THB");
                        PayProduct[] products = new PayProduct[productArray.length()];
                        for (int j = 0; j < productArray.length(); j++) {
                            JSONObject product = productArray.getJSONObject(j);
                            String price = product.getString("price");
                            String desc = price + "THB" + "——" + product.getString("gold_num") + goldUnit;
                            products[j] = new PayProduct(desc, price + "THB", product.getString("price"));
                        }
                        productMap.put(product_key, products);
                        PayFlags.easy2PayThb = 0;
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares the string form of each element with value. It always walks the whole array,
     * logging and skipping elements that fail to read, and returns false for an empty array.
     */
    private boolean containsString(JSONArray array, String value) {
        boolean exist = false;
        for(int i=0; i<array.length(); i++) {
            try {
                if(value.equals(array.getString(i))) {
                    exist = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return exist;
    }

    // 四个银行都不支持时返回8，否则返回0
    private int computeEWalletFlag() {
        // Works because parseProductList returns only 0 or 8, so 32 can only be 8+8+8+8. With bbl
        // alone parsed, the sum is 0+8+8+8 = 24, which gives 0.
        if (PayFlags.bblFlag + PayFlags.bayFlag + PayFlags.ktbFlag + PayFlags.scbFlag == 32) {
            return 8;
        } else {
            return 0;
        }
    }

    /**
     * 下载折扣图片到cache目录
     *
     * @param imageUrl
     */
    private void downloadRebateImage(String imageUrl) {
        // Same cache scheme and directory as downloadLogo, but it records rebateImagePath and
        // hands the download to DiscountRatioCallback.
        String localFile = context.getExternalFilesDir(null) + "/welvaren/cache/haiwai" + UrlUtils.toFileKey(imageUrl);
        File rebateImage = new File(localFile);
        if (rebateImage.exists()) {
            rebateImagePath = localFile;
        } else {
            new HttpUtils().download(imageUrl, localFile, true, true, new DiscountRatioCallback(this, localFile));
        }
    }

    /** "mycard_ingame": {
    "point_list": [{
        "gold_num": 1650,
                "point": 300
    }]
    }*/

    void parseMycardIngame(JSONObject clientJson) {
        // Prices these products in points rather than money. With the shown example, gold_num 1650
        // and point 300 give the label "MyCard 300 Points——1650" plus goldUnit, the display price
        // "1650" plus goldUnit and the raw value "1650".
        if (clientJson.has("mycard_ingame")) {
            try {
                JSONObject mycardIngameJson = new JSONObject(clientJson.getString("mycard_ingame"));
                JSONArray productArray = mycardIngameJson.getJSONArray("point_list");
                PayProduct[] products = new PayProduct[productArray.length()];
                for (int i = 0; i < productArray.length(); i++) {
                    JSONObject product = productArray.getJSONObject(i);
                    //以点数充值表示
                    String price = product.getString("gold_num");
                    String point = product.getString("point");
                    String desc = "MyCard " + point + " Points" + "——" + price + goldUnit;
                    products[i] = new PayProduct(desc, price + goldUnit, price);
                }
                productMap.put("MyCard_Ingame", products);
                PayFlags.mycardIngameFlag = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void parseGmolEWallet(JSONObject gmolEwalletJson) {
        // Same shape as parsePaypal, stored under GMOL_E-Wallet with currencyCode labels.
        // gmolEWalletFlag changes only when every entry parses.
        if (gmolEwalletJson.has("gmol_e_wallet")) {
            try {
                JSONObject gmolEwallActualJson = new JSONObject(gmolEwalletJson.getString("gmol_e_wallet"));
                JSONArray gmolEwalletArray = gmolEwallActualJson.getJSONArray("product_list");
                PayProduct[] products = new PayProduct[gmolEwalletArray.length()];

                for (int i = 0; i < gmolEwalletArray.length(); i++) {
                    JSONObject product = gmolEwalletArray.getJSONObject(i);
                    String price = product.getString("price");
                    String desc = price + currencyCode + "——" + product.getString("gold_num") + goldUnit;
                    products[i] = new PayProduct(desc, price + currencyCode, product.getString("price"));
                }
                productMap.put("GMOL_E-Wallet", products);
                PayFlags.gmolEWalletFlag = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Only switches flags on, so a config lacking upay or travellet leaves an earlier 0 in place.
     */
    final void parseUpayTravellet(JSONObject clientJson) {
        if (clientJson.has("upay")) {
            PayFlags.upayFlag = 0;
        }
        if (clientJson.has("travellet")) {
            PayFlags.travelletFlag = 0;
        }
    }

    /** "gmol_telenor": {min_money=60, name=Telenor, supported_currency_code=USD}*/
    final void parseGmolTelenor(JSONObject clientJson) {
        // Accepts a null config. name, supported_currency_code and min_money are all required, and
        // telenorChannel is assigned before they are read. A missing field therefore leaves it
        // partly set, with gmolTelenorFlag unchanged.
        if (null != clientJson && clientJson.has("gmol_telenor")) {
            try {
                JSONObject orangeJson = new JSONObject(clientJson.getString("gmol_telenor"));
                telenorChannel = new PayChannelInfo();
                telenorChannel.setName(orangeJson.getString("name"));
                telenorChannel.setCurrency(orangeJson.getString("supported_currency_code"));
                telenorChannel.setMinMoney(orangeJson.getString("min_money"));
                PayFlags.gmolTelenorFlag = 0;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Replaces brazilMap before parsing, so a pagsmile entry without BRL leaves an empty map and
     * pagsmileFlag unchanged. Channels are stored under their code, the same value set from the
     * JSON key.
     */
    final void parsePagsmile(JSONObject payConfig){
        if (payConfig.has("pagsmile")){
            try{
                brazilMap = new HashMap();
                JSONObject pagsmilePayObj = new JSONObject(payConfig.getString("pagsmile"));
                JSONObject subPaymentJson = pagsmilePayObj.getJSONObject("sub_payment");
                if(subPaymentJson.has("BRL"))
                {
                    JSONObject pagsmileJson = subPaymentJson.getJSONObject("BRL");
                    Iterator payCodeIterator = pagsmileJson.keys();
                    while (payCodeIterator.hasNext()) {
                        String payCode = payCodeIterator.next().toString();
                        if (payCode != null && !"".equals(payCode)) {
                            JSONObject payJson = pagsmileJson.getJSONObject(payCode);
                            PayChannelInfo channelInfo = new PayChannelInfo();
                            channelInfo = channelInfo.parse(payJson);
                            channelInfo.setCode(payCode);
                            channelInfo.setCurrency("BRL");
                            brazilMap.put(channelInfo.getCode(), channelInfo);
                        }
                    }
                    PayFlags.pagsmileFlag = 0;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析网银支付
     *
     * @param clientJson
     */
    final void parseInternetBanking(JSONObject clientJson) {
        // Each sub_payment string becomes both the name and the code, with the shared max_money
        // and the TRY currency. ["bankA"] with max_money "5000" yields one channel
        // bankA/bankA/5000/TRY. It appends to internetBankingList, so parseCodapay must have
        // created that list first. A null list throws, the exception is caught and
        // internetBankingFlag stays unset.
        if (clientJson.has("internet_banking")) {
            try {
                JSONObject internetBankingJson = new JSONObject(clientJson.getString("internet_banking"));
                JSONArray subPayments = internetBankingJson.getJSONArray("sub_payment");
                String maxMoney = internetBankingJson.getString("max_money");
                for (int i = 0; i < subPayments.length(); i++) {
                    PayChannelInfo channelInfo=new PayChannelInfo();
                    channelInfo.setName(subPayments.getString(i));
                    channelInfo.setCode(subPayments.getString(i));
                    channelInfo.setMaxMoney(maxMoney);
                    channelInfo.setCurrency("TRY");
                    internetBankingList.add(channelInfo);
                }

                PayFlags.internetBankingFlag = 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 解析预付卡支付, 只处理ininal
     *
     * @param clientJson
     */
    final void parsePrepaidCard(JSONObject clientJson) {
        // Looks only for the ininal entry in sub_payment and ignores the others. Exceptions are
        // swallowed without logging, so a missing max_money leaves prepaidCardFlag and
        // ininalCardChannel as they were.
        if (clientJson.has("prepaid_card")) {
            try {
                JSONObject prepaidCardJson = new JSONObject(clientJson.getString("prepaid_card"));
                JSONArray subPayments = prepaidCardJson.getJSONArray("sub_payment");
                String maxMoney = prepaidCardJson.getString("max_money");
                for (int i = 0; i < subPayments.length(); i++) {
                    String channelId = subPayments.getString(i);
                    if ("ininal".equals(channelId)) {
                        ininalCardChannel = new PayChannelInfo();
                        ininalCardChannel.setCode(channelId);
                        ininalCardChannel.setCurrency("TRY");
                        ininalCardChannel.setMaxMoney(maxMoney);

                        PayFlags.prepaidCardFlag = 0;
                    }
                }


            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 解析各分类需要显示的支付方式配置
     *
     * @param clientJson
     */
    final void parseStringLists(JSONObject clientJson) {

        // Every top-level key becomes a category, even one whose value is not an array. In that
        // case the error is logged and the category still gets whatever elements were read before
        // the failure, possibly none. Elements are stored through toString, so numbers become
        // strings. Existing categories are overwritten and others are kept.
        if (null != clientJson) {
            Iterator<String> iterator = clientJson.keys();
            while (iterator.hasNext()) {
                String categoryName = iterator.next();//当地货币类别标识
                //初始化所有分类显示的渠道列表
                List channelList = new ArrayList();
                try {
                    //给某个分类设置显示的channel渠道
                    JSONArray jsonArray = clientJson.getJSONArray(categoryName);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        channelList.add(jsonArray.get(i).toString());
                    }
                } catch (Exception e) {
                    SsjjLog.error("解析错误:" + e.getMessage());
                }
                //将一个一个分类的解析列表添加进产品总列表
                stringListMap.put(categoryName, channelList);
            }
        }
    }

    /**
     * 解析UI配置
     *
     * @param clientJson
     */
    final void parseUiConfig(JSONObject clientJson) {
        // Builds one channel map per category, and every channel needs logo, desc and title. A
        // single try covers the whole walk, so the first bad channel stops everything after it,
        // while categories already stored stay in uiConfigMap. A category with no channels never
        // gets an entry.
        if (null != clientJson) {
            try {
                Iterator<String> iterator = clientJson.keys();//国家
                while (iterator.hasNext()) {
                    String categoryName = iterator.next();//国家
                    Iterator<String> channelIterator = clientJson.getJSONObject(categoryName).keys();//国家下的channel
                    Map map = new HashMap();
                    while (channelIterator.hasNext()) {
                        String channelName = channelIterator.next();//channel
                        String logo = clientJson.getJSONObject(categoryName).getJSONObject(channelName).getString("logo");
                        boolean showDesc = clientJson.getJSONObject(categoryName).getJSONObject(channelName).getBoolean("desc");
                        boolean showTitle = clientJson.getJSONObject(categoryName).getJSONObject(channelName).getBoolean("title");
                        PayBannerConfig info = new PayBannerConfig(logo, showDesc, showTitle);
                        Log.i("ssjjSdkLog", "Payment UiConfig: " + info.toString());
                        map.put(channelName, info);
                        // The put inside the inner loop stores the same map object each time, so
                        // the outcome equals a single put after the loop.
                        uiConfigMap.put(categoryName, map);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 解析巴西pagsmile的折扣配置
     *
     * @param clientJson
     */
    final void parseBrazilConfig(JSONObject clientJson) {

        // Uses only the pagsmile entry of the Brazil category: logo and rebate_img start downloads
        // and notice is stored. The return after pagsmile ends the whole method, so later
        // categories are not visited. Errors are caught per category.
        if (null != clientJson) {
            Iterator<String> iterator = clientJson.keys();//国家
            while (iterator.hasNext()) {
                String categoryName = iterator.next();//国家
                try {
                    if("Brazil".equals(categoryName)) {
                        JSONObject payMap = clientJson.getJSONObject(categoryName);//国家下的channel
                        Iterator<String> channelIterator = payMap.keys();//国家下的channel

                        while (channelIterator.hasNext()) {
                            String channelName = channelIterator.next();//channel
                            if("pagsmile".equals(channelName)) {
                                JSONObject pagsmileJson = payMap.getJSONObject(channelName);
                                //下载折扣logo
                                if (pagsmileJson.has("logo")) {
                                    String logo = pagsmileJson.getString("logo");
                                    //下载logo
                                    downloadLogo(logo);
                                }
                                //下载折扣海报
                                if (pagsmileJson.has("rebate_img")) {
                                    String rebateImg = pagsmileJson.getString("rebate_img");
                                    downloadRebateImage(rebateImg);
                                }
                                //折扣文案
                                if (pagsmileJson.has("notice")) {
                                    notice = pagsmileJson.getString("notice");
                                    SsjjLog.info("折扣文案：" + notice);
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    SsjjLog.error("解析错误:" + e.getMessage());
                }
            }
        }
    }

    private String notice;

    /**
     * Returns null until logoPath is set; after that it loads the file through ImageUtils on every
     * call.
     */
    Drawable getLogoDrawable() {
        if (TextUtils.isEmpty(logoPath)) {
            return null;
        } else {
            return ImageUtils.loadDrawable(logoPath);
        }
    }

    /**
     * 获取分类下需要显示的渠道列表
     *
     * @param categoryName
     * @return
     */
    List getStringList(String categoryName) {
        // An empty map gives a fresh empty list, but a populated map with an unknown category
        // gives null, so callers must handle both.
        if (stringListMap.isEmpty()) {
            return new ArrayList();
        } else {
            return (List) stringListMap.get(categoryName);
        }
    }

    /**
     * 折扣说明图片路径
     */
    String rebateImagePath;

    /**
     * Same as getLogoDrawable, but for the rebate image path.
     */
    Drawable getRebateImageDrawable() {
        if (TextUtils.isEmpty(rebateImagePath)) {
            return null;
        } else {
            return ImageUtils.loadDrawable(rebateImagePath);
        }
    }

    /**
     * 获取折扣文案
     *
     * @return
     */
    String getNotice() {
        return notice;
    }

    /**
     * 获取分类下指定渠道的UI配置
     *
     * @param categoryName
     * @param channel
     * @return
     */
    PayBannerConfig getUiConfig(String categoryName, String channel) {
        // A missing category makes map null, and the resulting exception is caught so null is
        // returned, the same result as for a missing channel.
        if (uiConfigMap.isEmpty()) {
            return null;
        }
        try {
            Map map = (Map) uiConfigMap.get(categoryName);
            return (PayBannerConfig) map.get(channel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
