/*
 * Full-screen custom dialog showing a message with OK and No buttons. The message is set in the
 * constructor and written to the text view when the layout is inflated in onCreate. Each button
 * forwards its click to an optional listener. Neither button closes the dialog itself, so the
 * listener has to dismiss it.
 */
package com.mivivan.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.coden.an.netfun.R;

/**
 * @Description 自定义对话框
 */
public class ConnectNetTip extends Dialog {
    private TextView tipConten;
    private Button ok, no;
    /**
     * Listeners are read at click time, so they may be set before or after the dialog is shown. If
     * one is left null, its button's click does nothing.
     */
    private onOkClickListener mOkOnclickListener;
    private onNoClickListener mNoOnclickListener;
    private String message;

    /**
     * 设置取消按钮的监听
     */
    public void setNoOnclickListener(onNoClickListener noOnclickListener) {
        this.mNoOnclickListener = noOnclickListener;
    }

    /**
     * 设置确定按钮的监听
     */
    public void setYesOnclickListener(onOkClickListener okOnclickListener) {
        this.mOkOnclickListener = okOnclickListener;
    }

    public ConnectNetTip(@NonNull Context context, String msg) {
        // Takes its theme from the custom_dialog_style resource.
        super(context, R.style.custom_dialog_style);
        this.message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog);
        // Outside taps don't close it, but back still can, since setCancelable is left at its
        // default.
        setCanceledOnTouchOutside(false);
        //初始化按键
        initButtion();
        //初始化界面控件的事件
        initEvent();
    }

    /**
     * 初始化界面控件
     */
    private void initButtion() {
        ok = (Button) this.findViewById(R.id.dialog_ok);
        no = (Button) this.findViewById(R.id.dialog_no);
        tipConten = (TextView) this.findViewById(R.id.dialog_tv);
        // Shows the constructor's message. A null message leaves the text empty.
        tipConten.setText(message);
    }

    /**
     * 初始化界面的确定和取消监听器
     */
    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOkOnclickListener != null) {
                    mOkOnclickListener.onOKClick();
                }
            }
        });
        //设置取消按钮被点击后，向外界提供监听
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoOnclickListener != null) {
                    mNoOnclickListener.onNoClick();
                }
            }
        });
    }

    public interface onNoClickListener {
        public void onNoClick();
    }

    public interface onOkClickListener {
        public void onOKClick();
    }

    @Override
    public void show() {
        // Runs after super.show(), which creates the dialog on the first call. On every show, it
        // widens the window to fill the screen with no decor padding.
        super.show();
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT; //宽度
        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT; //高度
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }
}
