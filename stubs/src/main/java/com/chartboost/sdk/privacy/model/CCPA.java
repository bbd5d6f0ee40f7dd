// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk): only the consent calls the app makes; it keeps the consents it is given.
package com.chartboost.sdk.privacy.model;

public class CCPA extends DataUseConsent {
    public static final String CCPA_STANDARD = "us_privacy";

    public CCPA(CCPA_CONSENT consent) {
        super(CCPA_STANDARD, consent.getValue());
    }

    public enum CCPA_CONSENT {
        OPT_OUT_SALE("1NY-"),
        OPT_IN_SALE("1NN-");

        private final String value;

        CCPA_CONSENT(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
