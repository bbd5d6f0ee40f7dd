/*
 * Supplies the consent manager with app settings, mostly by forwarding to the static values that
 * ConsentManagerWrapper loads from config. The app name comes from resources through a weakly held
 * context, the device id comes from Udid, and debug mode is fixed off. getConsent reads a vendor
 * id from the CMP config and asks the wrapper whether that vendor is consented in the stored
 * consent strings. Each getter reads the wrapper's current value when called, so it reflects
 * whatever setConfig last stored.
 */
package com.alvolor.solitaireandroid.consent;

import android.content.Context;

import com.alvolor.androidsharedlibs.kaconsent.ConsentManagerStrategy;
import com.alvolor.androidsharedlibs.kore.helper.JSONGetterHelper;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.kaadmob.KaAdsManagerInstance;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.lang.ref.WeakReference;

public class ConsentManagerStrategyImpl implements ConsentManagerStrategy {
    /**
     * Held weakly so that this strategy does not keep the context alive. getAppName and getConsent
     * need the context to still be reachable.
     */
    private final WeakReference contextRef;

    ConsentManagerStrategyImpl(Context context) {
        this.contextRef = new WeakReference(context);
    }

    @Override
    public String getAppName() {
        return ((Context)this.contextRef.get()).getString(R.string.app_name);
    }

    @Override
    public String getUdid() {
        return Udid.getAndroidId();
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean getDefaultConsent() {
        return ConsentManagerWrapper.getDefaultConsent();
    }

    @Override
    public boolean isDefaultDoNotSell() {
        return ConsentManagerWrapper.isDefaultDoNotSell();
    }

    @Override
    public boolean isCmpOptIn() {
        return ConsentManagerWrapper.isCmpOptIn();
    }

    @Override
    public boolean isCmpEnabled() {
        return ConsentManagerWrapper.isCmpEnabled();
    }

    @Override
    public boolean isCmpOptOut() {
        return ConsentManagerWrapper.isCmpOptOut();
    }

    @Override
    public boolean isCmpOptOutRequestAd() {
        return ConsentManagerWrapper.isCmpOptOutRequestAd();
    }

    @Override
    public boolean getConsent() {
        // The vendor id comes from cmpConsentSuccessString in the CMP config. When that key is
        // absent, it is 1301 if the mediation fallback is in use and 755 otherwise.
        int cmpConsentSuccessString = JSONGetterHelper.getInt(ConfigManager.getInstance().getCmpConfig(), "cmpConsentSuccessString", KaAdsManagerInstance.getInstance().shouldUseMediationFallback() ? 1301 : 755);
        // The status is computed once for this log line and again for the return value. Both calls
        // read the same stored preferences.
        Log.i("CONSENT-INIT", "consent: " + ConsentManagerWrapper.getConsentStatus((Context)this.contextRef.get(), cmpConsentSuccessString));
        Log.i("CONSENT-INIT", "cmpConsentSuccessStr: " + cmpConsentSuccessString);
        return ConsentManagerWrapper.getConsentStatus((Context)this.contextRef.get(), cmpConsentSuccessString);
    }

    @Override
    public int getCmpConsentYesReshowHrs() {
        return ConsentManagerWrapper.getCmpConsentYesReshowHrs();
    }

    @Override
    public int getCmpConsentNoReshowHrs() {
        return ConsentManagerWrapper.getCmpConsentNoReshowHrs();
    }

    @Override
    public boolean isCountryInUMPConsentGEOList() {
        return ConsentManagerWrapper.isCountryInUMPConsentGEOList();
    }

    @Override
    public boolean canShowUMPOnAppLaunch() {
        return ConsentManagerWrapper.canShowUMPOnAppLaunch();
    }
}
