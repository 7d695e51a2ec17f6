/*
 * Opens the SDK server's user/center page in a WebDialog, with the signed-in user's login
 * parameters as the query string and a titled header. No listener is given, so closing the page
 * only dismisses the dialog. The single instance is created lazily on first getInstance.
 */
package com.welvaren.sdk.base.user.center;

import android.content.Context;

import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.ui.WebDialog;
import com.welvaren.xutils.http.RequestParams;

/** The account centre: the SDK server's page for the signed-in user. */
public class AccountCenter {

    private static AccountCenter instance;

    public static AccountCenter getInstance() {
        if (instance == null) {
            instance = new AccountCenter();
        }
        return instance;
    }

    public void open(Context ctx) {
        RequestParams params = new RequestParams();
        LoginManager.paramsHelper.addLoginParams(params);
        new WebDialog(ctx, ServerUrls.getBaseUrl() + "user/center?" + params.getQuery(), null)
                .show("CENTER", StringResources.get("账号中心"));
    }
}
