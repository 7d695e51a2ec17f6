/*
 * Adds the parameters shared by SDK requests: the client id and SDK version always, the device
 * fields once LoginManager.deviceInfo is set, and for signed-in calls the user's uid and token.
 */
package com.welvaren.sdk.base.login;

import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.base.model.UserInfo;
import com.welvaren.xutils.http.RequestParams;

/** The parameters every SDK server request carries, and those of a signed-in user. */
public class ParamsHelper {

    public void addCommonParams(RequestParams params) {
        params.addParameter("client_id", WelvarenSDK.mClientId);
        params.addParameter("sdk_version", WelvarenSDK.SDK_VERSION);
        if (LoginManager.deviceInfo != null) {
            LoginManager.deviceInfo.addParams(params);
        }
    }

    public void addLoginParams(RequestParams params) {
        addCommonParams(params);
        UserInfo user = LoginManager.getInstance().getUserInfo();
        // Before sign-in, uid and token are null, since UserInfo starts empty.
        params.addParameter("uid", user.uid);
        params.addParameter("oauth_token", user.token);
    }
}
