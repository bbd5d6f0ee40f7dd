package com.alvolor.solitaireandroid.flightTableStruct;

/**
 * PK_KEY and VALUE are column names. The other constants are row keys looked up in pk_key, with
 * their settings read from value. The reshow keys are in hours and the timeout key is in seconds.
 */
public class TableCMPConfig {

    /**
     * The pk_key column.
     */
    public static final String PK_KEY = "pk_key";

    /**
     * The value column.
     */
    public static final String VALUE = "value";

    /**
     * The Consent SDK geography keyword.
     */
    public static final String UMP_CONSENT_GEOS = "umpConsentGEOs";

    /**
     * The Consent SDK show on launch keyword.
     */
    public static final String UMP_SHOW_ON_LAUNCH = "umpShowOnLaunch";

    /**
     * Like the UMP keys above, this and the following keys are row keys.
     */
    public static final String CMP_CONSENT_SUCCESS_STRING = "cmpConsentSuccessString";

    public static final String CMP_OPT_IN = "cmpOptIn";

    public static final String CMP_OPT_OUT = "cmpOptOut";

    public static final String CMP_OPT_OUT_REQUEST_AD = "cmpOptOutRequestAd";

    public static final String CMP_DEFAULT_CONSENT = "cmpDefaultConsent";

    public static final String CMP_DEFAULT_DO_NOT_SELL = "cmpDefaultDoNotSell";

    /**
     * The duration to look if the new user provided consent.
     */
    public static final String CMP_CONSENT_YES_RESHOW_HOURS = "cmpConsentYesReshowHours";

    /**
     * The duration to look if the new user did not provide consent.
     */
    public static final String CMP_CONSENT_NO_RESHOW_HOURS = "cmpConsentNoReshowHours";

    /**
     * The consent info request timeout seconds.
     */
    public static final String CMP_CONSENT_INFO_REQUEST_TIMEOUT_SECONDS = "cmpConsentInfoRequestTimeoutSeconds";
}
