/*
 * Logs at info level whenever the pay channel picker is dismissed, whatever the cause, and keeps
 * the dialog it was made for in owner.
 */
package com.welvaren.sdk.pay.config;

import android.content.DialogInterface;

import com.welvaren.utils.SsjjLog;

class PickerDismissListener implements DialogInterface.OnDismissListener {

    final ChannelPickerDialog owner;

    PickerDismissListener(ChannelPickerDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SsjjLog.info("pay channel picker dismissed");
    }
}
