/*
 * Runs the SDK against a local SdkServer under Robolectric. It signs in player1 through
 * AccountLoginPresenter and waits for a token or a refusal toast. It then loads the pay
 * configuration and prints the channel flags. Requests report through the main looper, so each
 * wait loop idles that looper until the awaited state appears or 10 seconds pass. The server is
 * stopped in finally whatever happens.
 */
package com.welvaren.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.login.presenter.AccountLoginPresenter;
import com.welvaren.sdk.base.login.view.FormView;
import com.welvaren.sdk.base.login.view.account.AccountLoginView;
import com.welvaren.sdk.base.model.UserInfo;
import com.welvaren.sdk.pay.config.PayConfigManager;
import com.welvaren.sdk.pay.flags.PayFlags;
import com.welvaren.sdk.pay.state.PayState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.SdkServer;

/** The SDK's example: signs in at the SDK server stand-in as a game would, then loads the pay configuration. Not a test (the name does not end in Test). */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            // Set before any request is built, because request URLs are built from ServerUrls.
            ServerUrls.baseUrl = server.baseUrl();
            WelvarenSDK.mClientId = "example-client";
            System.out.println("SDK server stand-in at " + ServerUrls.baseUrl);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AccountLoginView view = new AccountLoginView(activity);
            // The agreement box is ticked before submitting, as a user would.
            view.agreement.setChecked(true);
            new AccountLoginPresenter(activity, view).submitLogin(FormView.ACTION_LOGIN, "player1", "secret1");
            // Read once before the loop, then refreshed after each idle.
            UserInfo user = LoginManager.getInstance().getUserInfo();
            // The deadline is fixed once; each pass idles first and sleeps 20 ms afterwards, so
            // the first check has no delay.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                // Robolectric runs callbacks posted to the main looper only when the test thread
                // idles it.
                shadowOf(Looper.getMainLooper()).idle();
                user = LoginManager.getInstance().getUserInfo();
                // Any toast also ends the wait, because a refused sign-in shows one instead of
                // setting a token.
                if (user.token != null || ShadowToast.getTextOfLatestToast() != null) {
                    break;
                }
            }
            System.out.println(user.token != null
                    ? "Signed in: user_name=" + user.userName + " uid=" + user.uid + " token=" + user.token
                    : "Sign-in refused: " + ShadowToast.getTextOfLatestToast());

            PayConfigManager.getInstance().loadPayConfig(activity);
            // Waits for countryCode to become non-empty, so it must start as a non-null empty
            // string.
            for (long end = System.currentTimeMillis() + 10000; PayConfigManager.countryCode.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Each flag prints 0 for an available channel and 8 for one that is not.
            System.out.println("Pay config (flags: 0 = available): plat_money=" + PayConfigManager.countryCode
                    + " showThirdPartyPay=" + PayState.showThirdPartyPay + " googleWallet=" + PayFlags.googleWalletEnabled
                    + " codapay=" + PayFlags.codapayFlag + " grabPayMYR=" + PayFlags.grabPayMyr + " paypal=" + PayFlags.paypalFlag
                    + " easy2payTHB=" + PayFlags.easy2PayThb + " (merchant " + PayConfigManager.merchantId + ")");
        } finally {
            server.stop();
        }
    }
}
