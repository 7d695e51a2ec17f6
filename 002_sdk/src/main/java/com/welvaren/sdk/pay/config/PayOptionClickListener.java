/*
 * Routes taps from ChannelPickerDialog. A tap on either of its two buttons notifies the dialog's
 * channel listener first and then closes the dialog; taps on any other view are ignored.
 */
package com.welvaren.sdk.pay.config;

import android.view.View;

class PayOptionClickListener implements View.OnClickListener {

    final ChannelPickerDialog owner;

    PayOptionClickListener(ChannelPickerDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == owner.googlePayButton) {
            owner.channelListener.onSetlectGoogle();
            owner.dialog.hide();
            owner.dismiss();
        } else if (v == owner.thirdPayButton) {
            owner.channelListener.onSelectOther();
            owner.dialog.hide();
            owner.dismiss();
        }
    }
}
