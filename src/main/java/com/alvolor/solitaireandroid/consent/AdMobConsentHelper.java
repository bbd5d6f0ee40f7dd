/*
 * Passes consent choices to the ad network SDKs used in mediation. initConsentStatus uses the
 * values the base class copied at construction to either grant consent outright or apply the
 * configured defaults. updateConsentStatus sends the consent flag to AppLovin, Chartboost,
 * Mintegral and Unity Ads. applyDoNotSell sends the do-not-sell flag to AppLovin, Chartboost,
 * Vungle and Mintegral.
 */
package com.alvolor.solitaireandroid.consent;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.privacy.model.CCPA;
import com.chartboost.sdk.privacy.model.GDPR;
import com.alvolor.androidsharedlibs.kaconsent.KaConsentManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.core.Application;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

public class AdMobConsentHelper extends MediationConsentHelper {

    public static final String TAG = "AdMobConsentHelper";

    public AdMobConsentHelper(KaConsentManager kaConsentManager) {
        super(kaConsentManager);
    }

    private void prepare() {
    }

    private void applyDoNotSell(boolean isDoNotSell) {
        final Context prefsCtx = Application.getInstance().getApplicationContext();
        AppLovinPrivacySettings.setDoNotSell(isDoNotSell);
        // Chartboost takes a CCPA object, so true maps to opt-out of sale and false to opt-in.
        if (isDoNotSell) {
            Chartboost.addDataUseConsent(prefsCtx, new CCPA(CCPA.CCPA_CONSENT.OPT_OUT_SALE));
        } else {
            Chartboost.addDataUseConsent(prefsCtx, new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE));
        }
        VunglePrivacySettings.setCCPAStatus(isDoNotSell);
        MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(isDoNotSell);
    }

    @Override
    public void initConsentStatus() {
        prepare();

        // CMP disabled, consent already given, or opt-out mode each lead to full consent with
        // selling allowed. Otherwise the defaults apply only when no consent date is stored. Once
        // a date exists, this method changes nothing and the SDKs keep whatever was last sent.
        if (!isCmpEnabled || hasConsent || isCmpOptOut){
            updateConsentStatus(true);
            applyDoNotSell(false);
        } else {
            if (consentDate <= 0) {
                updateConsentStatus(defaultConsent);
                applyDoNotSell(isDefaultDoNotSell);
            }
        }
    }

    @Override
    public void updateConsentStatus(boolean consent) {
        Log.e("INIT-SEQUENCE", "Consent:" + consent);
        final Context prefsCtx = Application.getInstance().getApplicationContext();

        AppLovinPrivacySettings.setHasUserConsent(consent);
        Chartboost.addDataUseConsent(prefsCtx, new GDPR(consent ? GDPR.GDPR_CONSENT.BEHAVIORAL : GDPR.GDPR_CONSENT.NON_BEHAVIORAL));

        // Mintegral takes an int, so true becomes 1 and false 0. Unity reads the gdpr.consent key
        // from metadata that is saved when commit is called.
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(prefsCtx, consent ? 1 : 0);

        final MetaData gdprConsentMetaData = new MetaData(prefsCtx);
        gdprConsentMetaData.set("gdpr.consent", consent);
        gdprConsentMetaData.commit();

    }
}
