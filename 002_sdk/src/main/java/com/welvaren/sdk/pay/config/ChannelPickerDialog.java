/*
 * Builds in code and shows a dialog that lets the user choose between an image button
 * (googlePayButton) and a text button (thirdPayButton). The class is used as one shared instance.
 * Each show() call rebuilds the whole view tree, creates a new AlertDialog and stores the new
 * buttons and dialog in fields. PayOptionClickListener, created once per instance, reads those
 * fields to tell which button was tapped. It then calls the PayChannelListener passed to show()
 * and closes the dialog through dismiss().
 */
package com.welvaren.sdk.pay.config;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.config.SdkConfig;
import com.welvaren.sdk.base.ui.SdkBrand;
import com.welvaren.sdk.base.ui.UiUtils;
import com.welvaren.utils.ScreenUtils;

public class ChannelPickerDialog {

    /**
     * Created on the first getInstance() call; every later call returns this same object.
     */
    private static ChannelPickerDialog instance;

    /**
     * Built with this when the instance is created, so one listener serves every show(). It
     * compares the tapped view with googlePayButton and thirdPayButton, so those fields must hold
     * the buttons of the current dialog.
     */
    View.OnClickListener clickListener = new PayOptionClickListener(this);
    /**
     * Set on each show(); it stays null until show() has run.
     */
    PayChannelListener channelListener;

    /**
     * Replaced on every show(), so dismiss() and the click listener act on the most recent dialog.
     */
    AlertDialog dialog;

    private Context context;
    /**
     * Read again on each show(); it picks 180dp instead of 150dp for both button widths.
     */
    private boolean isWide = false;

    public static ChannelPickerDialog getInstance() {
        if (instance == null) {
            instance = new ChannelPickerDialog();
        }
        return instance;
    }

    TextView thirdPayButton;
    ImageView googlePayButton;

    final void dismiss() {
        dialog.dismiss();
    }

    public void show(Context context, PayChannelListener listener) {
        this.context = context;
        this.channelListener = listener;
        this.isWide = ScreenUtils.isWideScreen(context);

        LinearLayout mainLay = new LinearLayout(this.context);
        mainLay.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLay.setLayoutParams(lpp);

        // 2dp converted to pixels for the rounded corners of the whole dialog. Both gradient ends
        // use the same colour, so the result is a flat white fill.
        int corner = UiUtils.dp2px(2);
        GradientDrawable mainDrawable = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xffffffff, 0xffffffff});
        mainDrawable.setCornerRadius(corner);

        LinearLayout ll = new LinearLayout(this.context);
        LinearLayout.LayoutParams param =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                UiUtils.dp2px(50));
        GradientDrawable gd = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xffe3ebed, 0xffe3ebed});
        ll.setBackgroundDrawable(gd);
        ll.setLayoutParams(param);

        TextView topTV = new TextView(this.context);
        LinearLayout.LayoutParams tvparam =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                UiUtils.dp2px(50));
        tvparam.leftMargin = UiUtils.dp2px(10);
        topTV.setLayoutParams(tvparam);
        topTV.setGravity(Gravity.CENTER_VERTICAL);
        topTV.setTextSize(20);
        // The title is chosen by region id from SdkConfig first and by brand name second. Region
        // "5" wins even when the brand also matches, and any other case falls back to the third
        // title.
        String region =
            SdkConfig.getInstance(context).regionId;
        if ("5".equals(region)) {
            topTV.setText("Acme TH Game");
        } else if("NetFun".equals(SdkBrand.getInstance().getBrandName())) {
            topTV.setText("Bluebird Game");
        } else {
            topTV.setText("Acme EN Game");
        }
        topTV.setTextColor(0xff137f94);
        ll.addView(topTV);

        mainLay.setBackgroundDrawable(mainDrawable);
        mainLay.addView(ll);

        LinearLayout upLay = new LinearLayout(this.context);
        LinearLayout.LayoutParams upParams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                UiUtils.dp2px(70));
        upLay.setLayoutParams(upParams);

        TextView infoTV = new TextView(this.context);
        LinearLayout.LayoutParams infoparams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                UiUtils.dp2px(70));
        infoparams.leftMargin = UiUtils.dp2px(10);
        infoTV.setLayoutParams(infoparams);
        infoTV.setTextSize(20);
        infoTV.setGravity(Gravity.CENTER_VERTICAL);
        infoTV.setText(StringResources.get("请选择充值方式"));
        infoTV.setTextColor(0xff000000);
        upLay.addView(infoTV);

        mainLay.addView(upLay);

        LinearLayout baseLay = new LinearLayout(this.context);
        baseLay.setOrientation(LinearLayout.HORIZONTAL);
        baseLay.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams btnparams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        baseLay.setLayoutParams(btnparams);

        LinearLayout.LayoutParams googlepayparams;
        ImageView googlepay = new ImageView(this.context);
        // Both buttons start from the same fixed width and both have weight 1, so any width left
        // in the row is split evenly. For example, on a wide screen 180 + 4dp margin + 180 = 364dp
        // is taken first and the rest is divided in two.
        if (isWide){
            googlepayparams = new LinearLayout.LayoutParams(UiUtils.dp2px(180), UiUtils.dp2px(50));
        }else {
            googlepayparams = new LinearLayout.LayoutParams(UiUtils.dp2px(150), UiUtils.dp2px(50));
        }
        googlepayparams.weight = 1;
        googlepay.setLayoutParams(googlepayparams);
        // The asset image is set as the background rather than the image source, so it is
        // stretched to the button's 50dp-high box.
        googlepay.setBackgroundDrawable(UiUtils.loadAssetDrawable("googlepay.png"));
        googlepay.setOnClickListener(clickListener);
        googlePayButton = googlepay;
        baseLay.addView(googlepay);

        TextView thirdpay = new TextView(this.context);
        LinearLayout.LayoutParams thirdpayparams;
        if (isWide){
            thirdpayparams = new LinearLayout.LayoutParams(UiUtils.dp2px(180), UiUtils.dp2px(50));
        }else {
            thirdpayparams = new LinearLayout.LayoutParams(UiUtils.dp2px(150), UiUtils.dp2px(50));
        }
        thirdpayparams.leftMargin = UiUtils.dp2px(4);
        thirdpayparams.weight = 1;
        thirdpay.setLayoutParams(thirdpayparams);
        GradientDrawable thirdpaygd ;
        thirdpaygd = new GradientDrawable(
          GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xffe3ebed, 0xffe3ebed});
        thirdpay.setBackgroundDrawable(thirdpaygd);
        thirdpay.setGravity(Gravity.CENTER);
        thirdpay.setTextSize(20);
        thirdpay.setTextColor(0xff000000);
        thirdpay.setText(StringResources.get("第三方充值"));
        thirdpay.setOnClickListener(clickListener);
        thirdPayButton = thirdpay;
        baseLay.addView(thirdpay);

        mainLay.addView(baseLay);

        // Each show() creates a fresh dialog. The earlier one is not dismissed here; only its
        // reference is replaced.
        dialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_TRADITIONAL).create();
        dialog.setOnDismissListener(new PickerDismissListener(this));
        dialog.show();
        // The content view is set after show() because AlertDialog installs its own layout when it
        // is first shown, which would replace a view set earlier. A null window leaves the dialog
        // without this content.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(mainLay);
        }
    }
}
