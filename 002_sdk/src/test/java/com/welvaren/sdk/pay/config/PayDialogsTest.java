/*
 * Runs two Robolectric checks of payment dialogs on a bare activity. The first shows the channel
 * picker twice and clicks one button each time, asserting that each click closes the dialog and
 * reaches the matching listener method. The second starts an SdkServer and points the static
 * ServerUrls.baseUrl at it. It also sets the token on the shared LoginManager user info, then
 * drives CodaPayHelper through a paid order, a refused order and a bodiless answer, checking the
 * web dialog, toast and progress dialog each time. The server is stopped in finally so a failed
 * assertion does not leave it running.
 */
package com.welvaren.sdk.pay.config;

import static com.welvaren.sdk.pay.PayTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.login.data.task.TaskContext;
import com.welvaren.sdk.base.ui.WebDialog;
import com.welvaren.xutils.http.ResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayDialogsTest {

    @Test
    public void channelPickerReportsTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> chosen = new ArrayList<>();
        PayChannelListener listener = new PayChannelListener() {
            @Override
            public void onSetlectGoogle() {
                chosen.add("google");
            }

            @Override
            public void onSelectOther() {
                chosen.add("other");
            }
        };
        // TaskContext is given the activity before the picker singleton is fetched and shown.
        TaskContext.init(activity);
        ChannelPickerDialog picker = ChannelPickerDialog.getInstance();
        picker.show(activity, listener);
        assertTrue(picker.dialog.isShowing());
        // Only checks that the Google button was given some background drawable.
        assertNotNull(picker.googlePayButton.getBackground());
        picker.googlePayButton.performClick();
        assertFalse(picker.dialog.isShowing());
        // The same picker instance is shown again after its dialog closed, so this also covers
        // reuse after dismissal.
        picker.show(activity, listener);
        picker.thirdPayButton.performClick();
        assertFalse(picker.dialog.isShowing());
        // The list records calls in order, so this string proves exactly one call per click with
        // Google first; a double call or swapped buttons would change it.
        assertEquals("[google, other]", chosen.toString());
    }

    @Test
    public void codaPayOpensThePayUrlInAWebDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkServer server = SdkServer.start();
        ServerUrls.baseUrl = server.baseUrl();
        WelvarenTradeInfo trade = new WelvarenTradeInfo();
        trade.serverId = "7";
        trade.money = "100";
        trade.curtype = "MYR";
        trade.callbackInfo = "role9";
        CodaPayHelper helper = CodaPayHelper.getInstance();
        helper.setup("client1", activity, trade);
        try {
            LoginManager.getInstance().getUserInfo().token = "tok";
            helper.startPay("OVO");
            // The web dialog does not appear synchronously, so the test waits with await until the
            // newest dialog is a WebDialog.
            await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
            Dialog web = ShadowDialog.getLatestDialog();
            assertTrue(web.isShowing());
            assertFalse(helper.progressDialog.isShowing());
            // The WebView sits somewhere inside the dialog's decor view, so findWebView walks the
            // whole tree to reach it.
            String loaded = shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
            assertEquals(CodaPayHelper.payUrl, loaded);
            // The page loaded is the inline HTML held in CodaPayHelper.payUrl, and it carries the
            // channel name passed to startPay.
            assertTrue(loaded.startsWith("data:text/html") && loaded.contains("OVO"));

            // a refused order shows the server's reason and opens no page
            web.dismiss();
            // A money value that is not a number gets the order refused; the toast then shows
            // exactly "invalid amount ten", with the amount echoed back.
            trade.money = "ten";
            helper.startPay("OVO");
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("invalid amount ten", ShadowToast.getTextOfLatestToast());
            assertFalse(helper.progressDialog.isShowing());
            assertFalse(web.isShowing());

            // an answer without a body closes the progress dialog too
            helper.progressDialog.show();
            // Calls the callback directly with a null body and status 204, without the server, to
            // show the progress dialog is closed on that path too.
            new CodaPayCallback(helper).onSuccess(new ResponseInfo<>(null, 204));
            assertFalse(helper.progressDialog.isShowing());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView, else the first WebView among
     * its children in child order, else null; a view that is neither ends that branch.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
