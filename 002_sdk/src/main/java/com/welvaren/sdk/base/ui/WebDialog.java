package com.welvaren.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.net.DialogError;
import com.welvaren.net.WelvarenDialogListener;

/**
 * A dialog with a WebView. A page ends it by going to REDIRECT: "welvaren://cancel" is a cancel,
 * any other such address a completion with its query values.
 */
public class WebDialog extends Dialog {

    /**
     * The prefix test is a plain case-sensitive string comparison on the raw target.
     */
    public static final String REDIRECT = "welvaren://";

    private final String url;
    private final WelvarenDialogListener listener;
    /**
     * Set by the first finish and never reset, so one dialog reports to its listener at most once.
     */
    private boolean ended;

    public WebDialog(Context ctx, String url, WelvarenDialogListener listener) {
        // The theme is translucent with no title bar; the layout's white background makes the
        // visible part opaque.
        super(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        this.url = url;
        this.listener = listener;
        // Fires on the back key or cancel(); the dismiss() inside finish does not trigger this
        // listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish(0, null, null);
            }
        });
    }

    public void show(String tag, String title) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffffffff);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(0xff000000);
        titleView.setTextSize(18);
        layout.addView(titleView);
        WebView webView = new WebView(getContext());
        webView.setTag(tag);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                // Ordinary pages return false, so the WebView loads them itself.
                if (!target.startsWith(REDIRECT)) {
                    return false;
                }
                Uri uri = Uri.parse(target);
                if ("cancel".equals(uri.getHost())) {
                    finish(0, null, null);
                } else {
                    Bundle values = new Bundle();
                    for (String name : uri.getQueryParameterNames()) {
                        values.putString(name, uri.getQueryParameter(name));
                    }
                    finish(1, values, null);
                }
                // Returning true stops the WebView from trying to load the custom scheme itself.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load failure ends the dialog as an error carrying the description, error code
                // and failing URL.
                finish(2, null, new DialogError(description, errorCode, failingUrl));
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        webView.loadUrl(url);
        show();
    }

    /**
     * how is 0 for cancel, 1 for completion and 2 for error, and any other value counts as cancel.
     * The dialog is dismissed before the listener runs, and a null listener means the ending is
     * only a dismissal.
     */
    private void finish(int how, Bundle values, DialogError error) {
        if (ended) {
            return;
        }
        ended = true;
        dismiss();
        if (listener == null) {
            return;
        }
        if (how == 1) {
            listener.onComplete(values);
        } else if (how == 2) {
            listener.onError(error);
        } else {
            listener.onCancel();
        }
    }
}
