// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk): only the consent calls the app makes; it keeps the consents it is given.
package com.chartboost.sdk.privacy.model;

public class GDPR extends DataUseConsent {
    public static final String GDPR_STANDARD = "gdpr";

    public GDPR(GDPR_CONSENT consent) {
        super(GDPR_STANDARD, consent.getValue());
    }

    public enum GDPR_CONSENT {
        NON_BEHAVIORAL("0"),
        BEHAVIORAL("1");

        private final String value;

        GDPR_CONSENT(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
