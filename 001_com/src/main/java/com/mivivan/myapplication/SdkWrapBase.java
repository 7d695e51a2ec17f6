/*
 * Base for an SDK wrapper: subclasses supply the attach, recharge and score hooks. Sharing and
 * email are done here through the context given to setContext, which must be called first.
 */
package com.mivivan.myapplication;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class SdkWrapBase {
    private Context mShareContext;

    public void setContext(Context context) {
        mShareContext = context;
    }

    public abstract void onAttachedToWindow();

    public abstract void rechargeCompleted(String json);

    public abstract void scoreHandle();

    // Hands the link to the system share sheet.
    public void shareMessage(String uri) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, uri);
        // The chooser is given no title, and an ActivityNotFoundException from this start is not
        // caught here.
        mShareContext.startActivity(Intent.createChooser(send, null));
    }

    // Opens a mail app addressed to the given address.
    public void sendEmail(String address) {
        try {
            // The address is appended to mailto: as given; with no mail app, the failure is only
            // logged.
            mShareContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
        } catch (ActivityNotFoundException e) {
            GameUtils.log("no mail app: " + e);
        }
    }
}
