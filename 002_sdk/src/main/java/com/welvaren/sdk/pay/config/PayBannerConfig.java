/*
 * Holds one entry of the UI config kept per pay type and country: a logo string plus flags for
 * showing the description and the title. The static helpers look the entry up through
 * PayConfigManager.getUiConfig and return false when there is no entry.
 */
package com.welvaren.sdk.pay.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class PayBannerConfig {

    private String logo;
    /**
     * true means shown; the Hidden checks negate it.
     */
    private boolean desc;
    private boolean title;

    PayBannerConfig(String logo, boolean desc, boolean title) {
        this.logo = logo;
        this.desc = desc;
        this.title = title;
    }

    private boolean isLogoEmpty() {
        return TextUtils.isEmpty(logo);
    }

    public static boolean isLogoEmptyFor(String payType, String countryCode) {
        PayBannerConfig bc = PayConfigManager.getInstance().getUiConfig(payType, countryCode);
        return bc != null && bc.isLogoEmpty();
    }

    private boolean isDescHidden() {
        return !desc;
    }

    /**
     * For example, an entry built with desc false gives true here, while a missing entry gives
     * false, the same as a shown description.
     */
    public static boolean isDescHiddenFor(String payType, String countryCode) {
        PayBannerConfig bc = PayConfigManager.getInstance().getUiConfig(payType, countryCode);
        return bc != null && bc.isDescHidden();
    }

    private boolean isTitleHidden() {
        return !title;
    }

    public static boolean isTitleHiddenFor(String payType, String countryCode) {
        PayBannerConfig bc = PayConfigManager.getInstance().getUiConfig(payType, countryCode);
        return bc != null && bc.isTitleHidden();
    }

    @NonNull
    @Override
    public String toString() {
        return "logo = " + logo + ", desc = " + desc + ", title = " + title;
    }
}
