/*
 * Global mutable switches that the pay code reads to decide which channels to offer. Every int
 * flag starts at 8 and both booleans at false, so no channel is on until PayConfigManager loads a
 * configuration. SdkExample prints several of them after loading.
 */
package com.welvaren.sdk.pay.flags;

/**
 * Availability of each pay channel, set by PayConfigManager: 0 means available, 8 not available.
 */
public class PayFlags {

    public static boolean useOnlySeaPayments = false;
    public static boolean googleWalletEnabled = false;

    /**
     * A loaded configuration turns a channel on by setting its flag to 0; otherwise it keeps this
     * 8.
     */
    public static int codapayFlag = 8;
    public static int grabPayMyr = 8;
    public static int grabPaySgd = 8;
    public static int idrPrimary = 8;
    public static int indosatFlag = 8;
    public static int telkomselFlag = 8;
    public static int idrCodapayTwoFlag = 8;
    public static int paypalFlag = 8;
    public static int gmolPrepaidCardFlag = 8;
    public static int gmolEWalletFlag = 8;
    public static int gmolTelenorFlag = 8;
    public static int mycardIngameFlag = 8;
    public static int easy2PayThb = 8;
    public static int newEasy2PayPhp = 8;
    public static int newEasy2PayThb = 8;
    public static int newEasy2PayIdr = 8;
    public static int newEasy2PayMyr = 8;
    public static int call12Flag = 8;
    public static int molpointFlag = 8;
    public static int truemoneyFlag = 8;
    public static int dtachappyFlag = 8;
    public static int ewalletList = 8;
    public static int ewalletPrimary = 8;
    public static int ewalletSecondary = 8;
    public static int bblFlag = 8;
    public static int bayFlag = 8;
    public static int ktbFlag = 8;
    public static int scbFlag = 8;
    public static int ewalletFlag = 8;
    public static int upayFlag = 8;
    public static int travelletFlag = 8;
    public static int pagsmileFlag = 8;
    public static int internetBankingFlag = 8;
    public static int prepaidCardFlag = 8;
}
