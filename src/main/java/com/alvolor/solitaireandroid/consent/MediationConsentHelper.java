/*
 * Base for helpers that pass consent to mediated ad SDKs. The constructor copies the manager's
 * consent date and consent flag, along with the strategy's CMP settings, into fields that
 * subclasses read in initConsentStatus; these copies are never refreshed. getConsentStatus decides
 * consent for one vendor id from IAB TCF keys in default shared preferences. It checks the vendor
 * consent bit string first, then the additional-consent list.
 */
package com.alvolor.solitaireandroid.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.alvolor.androidsharedlibs.kaconsent.KaConsentManager;

import java.util.Arrays;

abstract class MediationConsentHelper {

    protected boolean isCmpEnabled;
    protected boolean isCmpOptOut;
    protected boolean defaultConsent;
    protected boolean isDefaultDoNotSell;

    /**
     * Returns the raw TC string, or null when the key is absent.
     */
    protected static String getConsentString(final Context context) {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getString("IABTCF_TCString", null);
    }

    protected long consentDate;
    protected boolean hasConsent;

    protected MediationConsentHelper(KaConsentManager kaConsentManager) {
        consentDate = kaConsentManager.getConsentDate();
        hasConsent =  kaConsentManager.hasConsent();
        isCmpEnabled = kaConsentManager.getStrategy().isCmpEnabled();
        isCmpOptOut = kaConsentManager.getStrategy().isCmpOptOut();
        this.defaultConsent = kaConsentManager.getStrategy().getDefaultConsent();
        this.isDefaultDoNotSell = kaConsentManager.getStrategy().isDefaultDoNotSell();;
    }

    /**
     * True if either source grants consent. The additional-consent list is checked only when the
     * vendor bit is not set.
     */
    public Boolean getConsentStatus(Context context, int cmpConsentSuccessStr) {

        if(getConsentStatusOfVendor(context, cmpConsentSuccessStr))
            return true;
        if(isInConsentedNonIABRegisteredVendors(context,cmpConsentSuccessStr)) {
            return true;
        }
        return false;
    }

    public abstract void initConsentStatus();

    protected boolean getConsentStatusOfVendor(@NonNull Context context, int vendorId) {

        if (vendorId <= 0) {
            return false;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String consentString = preferences.getString("IABTCF_VendorConsents", null);

        // Vendor ids start at 1 but string positions start at 0. Id 755 reads character 754, so
        // the string must be at least 755 characters long and that character must be 1.
        final int vendorIdTCString = vendorId - 1;//id - 1

        return consentString != null
                && vendorIdTCString < consentString.length()
                && consentString.charAt((vendorIdTCString)) == '1';
    }

    protected boolean isInConsentedNonIABRegisteredVendors(@NonNull Context context, int vendorId){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String addtlConsentString = preferences.getString("IABTCF_AddtlConsent", null);
        // Expects a version, a tilde, then dot-separated ids. For 2~1.35.41~dv.9 the second part,
        // 1.35.41, gives 1, 35 and 41, so vendor 35 matches. Ids are compared as text, so an entry
        // 035 would not match 35. Without a tilde or a second part, the result is false.
        if(addtlConsentString != null && addtlConsentString.contains("~")){
            String[] consentListSplit = addtlConsentString.split("~");
            if(consentListSplit.length >= 2){
                String consentedList = consentListSplit[1];
                String[] consentedListSplit = consentedList.split("\\.");
                return Arrays.asList(consentedListSplit).contains(Integer.toString(vendorId));
            }
        }

        return false;
    }

    public abstract void updateConsentStatus(boolean consentStatus);
}
