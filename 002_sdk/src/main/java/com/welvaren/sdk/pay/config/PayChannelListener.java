/*
 * Splits the pay choice into Google Play (onSetlectGoogle) and every other channel
 * (onSelectOther).
 */
package com.welvaren.sdk.pay.config;

/**
 * Hears the route chosen in ChannelPickerDialog.
 */
public interface PayChannelListener {

    void onSetlectGoogle();

    void onSelectOther();
}
