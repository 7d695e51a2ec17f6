/*
 * Wraps one EditText with a hint; the screens read editText directly.
 */
package com.welvaren.sdk.base.login.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

/** One input line of a login screen. */
public class InputField extends LinearLayout {

    public final EditText editText;

    public InputField(Context ctx, String hint) {
        super(ctx);
        editText = new EditText(ctx);
        editText.setHint(hint);
        // MATCH_PARENT makes the input fill the row's width, and WRAP_CONTENT sizes its height to
        // its content.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
