/*
 * On success, initializes TaskContext with the manager's context and then starts a LoginDataTask
 * in the background. Failure is ignored.
 */
package com.welvaren.sdk.pay.config;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.welvaren.sdk.ResultCallback;
import com.welvaren.sdk.base.login.data.task.LoginDataTask;
import com.welvaren.sdk.base.login.data.task.TaskContext;

class PayConfigLoadedCallback implements ResultCallback {

    final PayConfigManager payManager;

    PayConfigLoadedCallback(PayConfigManager manager) {
        this.payManager = manager;
    }

    @Override
    public void onFailure(String res) {}

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onSuccess() {
        TaskContext.init(payManager.context);
        LoginDataTask task = new LoginDataTask();
        // From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run in
        // parallel with other AsyncTasks instead of on the serial default. Older versions only
        // offer execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            task.execute(new String[0]);
        }
    }
}
