/*
 * Calls getAccountList on a background thread so LoginManager's cached account list is filled;
 * that list is also the task's result.
 */
package com.welvaren.sdk.base.login.data.task;

import android.os.AsyncTask;

import com.welvaren.sdk.base.login.LoginManager;

import java.util.ArrayList;

/** Loads the saved accounts off the main thread, so LoginManager has them ready. */
public class LoginDataTask extends AsyncTask<String, Void, ArrayList> {

    @Override
    protected ArrayList doInBackground(String... params) {
        return LoginManager.getInstance().getAccountList();
    }
}
