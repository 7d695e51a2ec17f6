/*
 * Callbacks a dialog reports to: cancelled, completed with values, or failed with one of two error
 * types.
 */
package com.welvaren.net;

import android.os.Bundle;

public interface WelvarenDialogListener {

    void onCancel();

    void onComplete(Bundle values);

    void onError(DialogError e);

    void onWelvarenException(WelvarenException e);
}
