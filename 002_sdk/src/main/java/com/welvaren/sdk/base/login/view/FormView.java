/*
 * Base of the login screens. The constructor sets the shared TaskContext and fills LoginManager's
 * sdkInfo and deviceInfo when they are missing, then stacks the account input, the optional
 * password input, the agreement box and the submit button vertically. The button hands the trimmed
 * input to the subclass's onSubmit, with a null password on screens built without one.
 */
package com.welvaren.sdk.base.login.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.device.DeviceInfo;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.login.data.task.TaskContext;
import com.welvaren.sdk.base.model.SdkInfo;

/** A login screen: account and optional password inputs, the agreement box, a submit button. */
public abstract class FormView extends LinearLayout {

    /** The action code the screens' submit button sends for a sign-in. */
    public static final int ACTION_LOGIN = 1000;

    public final InputField accountInput;
    public final InputField passwordInput;
    public final CheckBox agreement;
    public final Button submitButton;

    protected FormView(Context ctx, boolean withPassword, String submitText) {
        super(ctx);
        // Set before SdkInfo is built, because SdkBrand reads TaskContext.context for the brand
        // name.
        TaskContext.init(ctx);
        if (LoginManager.sdkInfo == null) {
            LoginManager.sdkInfo = new SdkInfo(ctx);
        }
        if (LoginManager.deviceInfo == null) {
            // Until this runs, SDK requests carry no device parameters.
            LoginManager.deviceInfo = DeviceInfo.getInstance(ctx);
        }
        setOrientation(VERTICAL);
        accountInput = new InputField(ctx, StringResources.get("请输入用户名或邮箱"));
        addView(accountInput);
        passwordInput = withPassword ? new InputField(ctx, StringResources.get("请输入密码")) : null;
        if (passwordInput != null) {
            // The combined flags make the field hide the typed characters.
            passwordInput.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            addView(passwordInput);
        }
        agreement = new CheckBox(ctx);
        agreement.setText(StringResources.get("我已阅读并同意会员规章和隐私协议"));
        addView(agreement);
        submitButton = new Button(ctx);
        submitButton.setText(submitText);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so " bob " becomes "bob"; the agreement box is not checked
                // here, and subclasses can ask isAgreementChecked.
                onSubmit(text(accountInput), passwordInput == null ? null : text(passwordInput));
            }
        });
        addView(submitButton);
    }

    public boolean isAgreementChecked() {
        return agreement.isChecked();
    }

    /**
     * Called from the button's click listener, on the main thread.
     */
    protected abstract void onSubmit(String account, String password);

    private static String text(InputField field) {
        return field.editText.getText().toString().trim();
    }
}
