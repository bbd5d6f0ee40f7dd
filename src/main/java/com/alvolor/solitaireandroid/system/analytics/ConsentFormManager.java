/*
 * Runs the consent flow from Google's User Messaging Platform (UMP) for a single shared instance.
 * setConfig reads config and feature flags, and initConsentInformation then fetches the UMP
 * ConsentInformation. isConsentGiven reads that object without a null check, so both must run
 * before requestConsentForm or showRequestedConsentForm. A request either shows an already loaded
 * form or fetches a consent info update; the update callback compares the stored consent date
 * against reshow windows to decide whether a form appears. Form dismissal stores the date, writes
 * the persisted isCmpConsent flag, forwards the choice to ConsentManagerWrapper and logs analytics
 * from the IAB TCF purpose-consents preference.
 */
package com.alvolor.solitaireandroid.system.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.TimeUtil;
import com.alvolor.solitaireandroid.consent.ConsentManagerWrapper;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.JSONGetterHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ConsentFormManager {

    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still exist
     * apart from this one.
     */
    private static ConsentFormManager instance;

    /**
     * Sentinel meaning no consent date is stored; the reshow checks test consentDate > 0, so -1
     * counts as unset.
     */
    private static int unsetConsentDate = -1;
    /**
     * Epoch milliseconds (from Date.getTime) of the last recorded consent, or the sentinel; loaded
     * from the persisted "cmpConsentDate" key.
     */
    private long consentDate;
    private boolean cmpEnabled;
    private boolean showUmpOnLaunch;
    /**
     * Hours after an obtained consent before the form may reappear; the default 8760 is 365 × 24.
     */
    private int consentYesReshowHours;
    /**
     * Hours after a still-required status before the form may reappear; the default 720 is 30 ×
     * 24.
     */
    private int consentNoReshowHours;
    private boolean cmpOptOut;
    private boolean cmpOptOutRequestAd;
    private boolean cmpOptIn;
    /**
     * Config value passed unchanged to ConsentManagerWrapper.getConsentStatus, defaulting to 755.
     */
    private int consentSuccessString;
    /**
     * Country codes parsed in setConfig; it stays null when CMP is disabled, because setConfig
     * returns before building it.
     */
    private CopyOnWriteArrayList consentGeoList;
    public boolean defaultConsent;
    public boolean defaultDoNotSell;

    private boolean errorLoggingEnabled;

    private ConsentInformation consentInformation;
    private ConsentRequestParameters requestParameters;
    /**
     * Blocks overlapping requests: set before the info update starts and cleared in each success,
     * failure and dismissal path.
     */
    private boolean requestInProgress;
    /**
     * showConsentForm does nothing unless this is true; it is never reset to false here, so once
     * set it stays set.
     */
    private boolean showFormRequested;

    public static ConsentFormManager getInstance() {
        if(instance == null ) {
            instance = new ConsentFormManager();
        }

        return instance;
    }

    public ConsentFormManager() { }

    /**
     * The two default flags are read even when CMP is disabled; every later field is filled only
     * when the enableCMP feature is on.
     */
    public void setConfig(JSONObject configObject) {
        defaultConsent = JSONGetterHelper.getBoolean(configObject, "cmpDefaultConsent", true);
        defaultDoNotSell = JSONGetterHelper.getBoolean(configObject, "cmpDefaultDoNotSell", true);
        cmpEnabled = FeatureManager.getInstance().isFeatureEnabled("enableCMP");
        if(!cmpEnabled) { return; }

        consentDate = UserDefaults.getLong("cmpConsentDate", unsetConsentDate);
        consentYesReshowHours = JSONGetterHelper.getInt(configObject, "cmpConsentYesReshowHours", 8760);
        consentNoReshowHours = JSONGetterHelper.getInt(configObject, "cmpConsentNoReshowHours", 720);
        showUmpOnLaunch = JSONGetterHelper.getInt(configObject, "umpShowOnLaunch", 1) == 1;

        String geoListConfig =
                JSONGetterHelper.getString(configObject,
                        "umpConsentGEOs",
                        "at,be,bg,hr,cy,cz,dk,ee,fi,fr,de,gr,hu,is,ie,it,lv,li,lt,lu,mt,nl,no,pl,pt,ro,sk,si,es,se,gb,ch");
        // Strips config JSON down to codes, e.g.
        // {"pk_key":"a","value":"de"},{"pk_key":"b","value":"fr"} becomes
        // pk_key:a,value:de,pk_key:b,value:fr, then value:de,value:fr, then de,fr; a plain comma
        // list passes through unchanged.
        geoListConfig = geoListConfig.replaceAll("[{}\"]", "");
        geoListConfig = geoListConfig.replaceAll("pk_key:[^,]+,", "");
        geoListConfig = geoListConfig.replaceAll("value:", "");
        String[] geoListSplit = geoListConfig.split(",");
        // Entries are not trimmed, so "de, fr" would keep " fr" with its leading space and never
        // match.
        consentGeoList = new CopyOnWriteArrayList(Arrays.asList(geoListSplit));

        cmpOptOut = JSONGetterHelper.getBoolean(configObject, "cmpOptOut", true);
        cmpOptOutRequestAd = JSONGetterHelper.getInt(configObject, "cmpOptOutRequestAd", 1) == 1;
        cmpOptIn = JSONGetterHelper.getBoolean(configObject, "cmpOptIn", false);
        // Read from the GameConfig section through ConfigManager rather than from configObject.
        consentSuccessString = ConfigManager.getInstance().getIntConfig("GameConfig", "cmpConsentSuccessString", "value", 755);

        // Gates logCmpError, logCmpOnClose and logFormError.
        errorLoggingEnabled = FeatureManager.getInstance().isFeatureEnabled("cmpErrorLoggingEnabled");
    }

    public void initConsentInformation(Context context)
    {
        if(!cmpEnabled) { return; }

        // When CMP is disabled this leaves consentInformation null, which the null-checked methods
        // treat as not initialized.
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public void resetConsentInformation()
    {
        if(consentInformation == null) { return; }

        // Clears UMP state and the persisted date, but the in-memory consentDate keeps its value
        // until setConfig reloads it.
        consentInformation.reset();
        UserDefaults.putLong("cmpConsentDate", unsetConsentDate);
    }

    public boolean canShowUMPOnAppLaunch() {
        return showUmpOnLaunch;
    }

    public boolean isConsentFormAvailable() {
        return (consentInformation != null) && consentInformation.isConsentFormAvailable();
    }

    public void requestConsentForm(final Activity activity) {
        // Returns early when consent is already recorded or a request is running, so repeated
        // calls start no second update.
        if(!cmpEnabled || isConsentGiven(activity) || requestInProgress) { return; }

        // Even when a form is already loaded, showConsentForm still needs showFormRequested to be
        // set before anything is displayed.
        if(isConsentFormAvailable()) {
            showConsentForm(activity);
        } else {
            requestInProgress = true;

            // The under-age tag is always sent as false.
            Boolean isUserUnderAge = false;

            requestParameters = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(isUserUnderAge)
                    .build();

            requestConsentInfo(activity);
        }
    }

    public void showRequestedConsentForm(final Activity activity) {
        if(!cmpEnabled|| consentInformation == null || isConsentGiven(activity)) { return; }

        // Setting this first makes the form show once the request path reaches showConsentForm;
        // plain requestConsentForm calls may only refresh consent info.
        showFormRequested = true;

        requestConsentForm(activity);
    }

    private void requestConsentInfo(final Activity activity) {
        if(consentInformation == null) { return; }

        consentInformation.requestConsentInfoUpdate(
                activity,
                requestParameters,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Without a form, the flag is cleared so a later call can retry, and the
                        // cause is logged.
                        if(!isConsentFormAvailable()) {
                            requestInProgress = false;
                            logCmpError("Consent form unavailable");
                            return;
                        }

                        // Still required and last recorded more than consentNoReshowHours ago:
                        // e.g. 800 hours > 720 resets the date, so the form shows below.
                        if(getUmpConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            if(getHoursSince(consentDate) > consentNoReshowHours) {
                                consentDate = unsetConsentDate;
                            }
                        } else if (getUmpConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            // Obtained with a stored date older than consentYesReshowHours, e.g.
                            // 9000 > 8760, also resets the date so the form reappears.
                            if(consentDate > 0) {
                                if(getHoursSince(consentDate) > consentYesReshowHours) {
                                    consentDate = unsetConsentDate;
                                }
                            }
                        }

                        // A surviving date or NOT_REQUIRED status skips the form and only records
                        // consent; otherwise showFormRequested is forced on so the form shows.
                        if(consentDate > 0 || getUmpConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            markConsentIfGiven(activity);
                            requestInProgress = false;
                        } else {
                            showFormRequested = true;

                            showConsentForm(activity);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Clearing the flag lets the next requestConsentForm call retry the
                        // update.
                        requestInProgress = false;
                        logFormError(formError);
                    }
                });
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null if the digest or
     * encoding is unavailable.
     */
    public String convertToMD5(String stringToConvert) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(stringToConvert.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; ++i) {
                // Adding 0x100 keeps two digits: byte 0x0A gives 266, hex "10a", substring "0a";
                // byte -1 masks to 255, giving 511, "1ff", then "ff".
                hexString.append(Integer.toHexString((bytes[i] & 0xFF) + 0x100).substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }

    public boolean getDefaultConsent(){
        return defaultConsent;
    }

    public boolean isDefaultDoNotSell(){
        return defaultDoNotSell;
    }

    public boolean isCmpEnabled(){
        return cmpEnabled;
    }

    public boolean isCmpOptOut()
    {
        return cmpOptOut;
    }

    public boolean isCountryInUMPConsentGEOList() {
        // Matches both lowercase and uppercase forms of the location country code, because the
        // list keeps whatever case the config used.
        return consentGeoList.contains(KaLocationManager.getCountryCode().toLowerCase())
                || consentGeoList.contains(KaLocationManager.getCountryCode().toUpperCase());
    }

    private void saveConsentDate() {
        // Stores the same timestamp persistently and in memory, so the reshow windows in
        // requestConsentInfo start from this dismissal.
        long consentDateMilis = new Date().getTime();
        UserDefaults.putLong("cmpConsentDate", consentDateMilis);
        consentDate = consentDateMilis;
    }

    private int getUmpConsentStatus() {
        if(consentInformation == null) {
            // UNKNOWN before initialization means none of the REQUIRED, OBTAINED or NOT_REQUIRED
            // branches match.
            return ConsentInformation.ConsentStatus.UNKNOWN;
        } else {
            return consentInformation.getConsentStatus();
        }
    }

    private void showConsentForm(final Activity activity){
        if(!showFormRequested) { return; }

        // With consent already obtained, the privacy-options form is shown so the user can revise
        // it; otherwise UMP loads the consent form and shows it only if required.
        if(getUmpConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED)
        {
            showPrivacyOptionsForm(activity);
        }
        else
        {
            loadAndShowConsentForm(activity);
        }
    }

    private void showPrivacyOptionsForm(final Activity activity) {
        logCmpPopupInteraction(activity, "ump_consent_popup_gdpr", "show");
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        // Date saving, flag clearing and applying the status come before logging,
                        // so the "confirm" event reads the updated purpose consents.
                        saveConsentDate();
                        requestInProgress = false;

                        applyConsentStatus(activity);

                        logFormError(formError);
                        logCmpPopupInteraction(activity, "ump_consent_popup_gdpr", "confirm");
                    }
                });
    }

    private void loadAndShowConsentForm(final Activity activity) {
        // Status and choice are captured before the form opens so the dismissal callback can tell
        // whether anything changed.
        final int consentStatus = getUmpConsentStatus();
        final String prevConsentChoice = getSavedConsentChoice(activity);
        boolean consentNotAvailable = prevConsentChoice == null
                || prevConsentChoice.isEmpty()
                || prevConsentChoice.trim().isEmpty()
                || prevConsentChoice.equals("unknown");
        logCmpPopupInteraction(activity, "ump_consent_popup_gdpr", "show");
        // A final copy so the anonymous listener can read it.
        final boolean attConsentNotAvailable = consentNotAvailable;
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        saveConsentDate();

                        requestInProgress = false;

                        applyConsentStatus(activity);

                        String newConsentChoice = getSavedConsentChoice(activity);

                        // Choices are logged when consent had been required, when no usable choice
                        // existed before, or when the resolved choice differs.
                        if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED
                                || attConsentNotAvailable
                                || !prevConsentChoice.equals(newConsentChoice))
                        {
                            logConsentChoices(activity);
                        }

                        logCmpOnClose();
                        logFormError(formError);

                        logCmpPopupInteraction(activity, "ump_consent_popup_gdpr", "confirm");
                    }
                });
    }

    private void applyConsentStatus(Activity activity)
    {
        // A null result from the wrapper is treated the same as consent.
        Boolean currentConsent = ConsentManagerWrapper.getConsentStatus(activity, consentSuccessString);

        if (currentConsent == null || currentConsent) {
            UserDefaults.putBoolean("isCmpConsent", true);
        } else {
            // On denial the date is still stored, so the consentNoReshowHours window counts from
            // now, and the wrapper receives the cmpOptOut setting.
            long consentDateMilis = new Date().getTime();
            UserDefaults.putLong("cmpConsentDate", consentDateMilis);

            UserDefaults.putBoolean("isCmpConsent", false);

            ConsentManagerWrapper.updateConsentStatus(cmpOptOut);
        }

        // Can switch isCmpConsent back to true when UMP reports NOT_REQUIRED, or OBTAINED together
        // with a positive wrapper result.
        markConsentIfGiven(activity);

        // Start Galdelia
        AnalyticsManager.getInstance().getGaldeliaAnalyticsNetwork().reInitializeGaldeliaAfterConsent(activity);
    }

    /**
     * UMP's OBTAINED status counts first; otherwise the persisted flag decides, defaulting to
     * false.
     */
    public boolean isConsentGiven(Context context) {
        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) { return true; }
        return UserDefaults.getBoolean("isCmpConsent", false);
    }

    private void markConsentIfGiven(Activity activity) {
        Boolean currentConsent = ConsentManagerWrapper.getConsentStatus(activity, consentSuccessString);
        boolean isCmpConsent = UserDefaults.getBoolean(activity, "isCmpConsent");

        // Any one of three conditions records consent: UMP does not require it, the flag is
        // already set, or UMP obtained it and the wrapper confirms it.
        if(getUmpConsentStatus()  == ConsentInformation.ConsentStatus.NOT_REQUIRED
                || isCmpConsent
                || (getUmpConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && currentConsent != null && currentConsent))
        {
            long consentDateMilis = new Date().getTime();
            UserDefaults.putLong("cmpConsentDate",consentDateMilis);

            UserDefaults.putBoolean("isCmpConsent", true);

            // Consent here passes the cmpOptIn setting, where denial in applyConsentStatus passes
            // cmpOptOut.
            ConsentManagerWrapper.updateConsentStatus(cmpOptIn);
        }
    }

    private int getHoursSince(long updateTime) {
        long currentTime = new Date().getTime();
        // Hours between the two timestamps, cast to int; an unset date of -1 yields a very large
        // count, so both reshow checks pass.
        return (int)TimeUtil.getHoursBetweenTime(updateTime,currentTime);
    }

    // # ==================================
    //            CMP Consent Choice
    // ====================================
    public void logConsentChoices(Activity activity){
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String purposeConsents = defaultPreferences.getString("IABTCF_PurposeConsents", "");
        // "-1" is sent as the raw value when no purpose-consents string is stored.
        String cmpString = "-1";
        if(!purposeConsents.isEmpty()){
            cmpString = purposeConsents;
        }
        AnalyticsManager.getInstance().logInteractWithPopup("cmp_gdpr", "dismissed", resolveConsentChoice(purposeConsents), cmpString);
    }

    public String getSavedConsentChoice(Context context) {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsents = defaultPreferences.getString("IABTCF_PurposeConsents", "");
        return resolveConsentChoice(purposeConsents);
    }

    /**
     * Maps the purpose-consents string: "11111111111" (eleven characters, no 0) gives consent; any
     * other string containing a 1, e.g. "1101", gives specific_consent_obtained; e.g. "0000" gives
     * deny. An empty string gives not_required outside the listed countries and unknown inside
     * them.
     */
    private String resolveConsentChoice(String purposeConsents){
        // Checked first, so the geo list, which is null when CMP is off, is never read in that
        // case.
        if(!cmpEnabled){
            return "not_required";
        }
        else if(!purposeConsents.isEmpty()){
            if(!purposeConsents.contains("0") && purposeConsents.length() == 11){
                return "consent";
            }
            else if(purposeConsents.contains("1")){
                return "specific_consent_obtained";
            }
            else{
                return "deny";
            }
        }
        else if (!isCountryInUMPConsentGEOList()) {
            return "not_required";
        }
        else{
            return "unknown";
        }
    }

    // # ==================================
    //             CMP Error Log
    // ====================================
    private void logCmpError(String errorString) {
        if(!errorLoggingEnabled) { return; }

        Log.e("CMP_ERROR", errorString);

        KaErrorLog.getSharedInstance().logError("CMP", errorString);
    }

    private void logCmpPopupInteraction(Context context, String popupType, String popupInteraction) {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsents = defaultPreferences.getString("IABTCF_PurposeConsents", "");

        // The third value sent is "-1" when nothing is stored, the full string when any purpose is
        // granted, and "0" when all are denied.
        if(purposeConsents.isEmpty()){
            AnalyticsManager.getInstance().logInteractWithCMPPopup(popupType, popupInteraction, "-1");
        }
        else if(purposeConsents.contains("1")) {
            AnalyticsManager.getInstance().logInteractWithCMPPopup(popupType, popupInteraction, purposeConsents);
        } else {
            AnalyticsManager.getInstance().logInteractWithCMPPopup(popupType, popupInteraction, "0");
        }
    }

    private void logCmpOnClose() {
        if(errorLoggingEnabled) {
            String errorString = null;

            // Reads consentInformation directly; this is reached only from a form-dismissal
            // callback, which requires initialization. OBTAINED is only printed locally, while
            // every other status is also sent to KaErrorLog.
            switch (consentInformation.getConsentStatus()) {
                case ConsentInformation.ConsentStatus.OBTAINED:
                    Log.e("CMP_ERROR", "Do not log, obtained");
                    break;
                case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                    errorString = "CMPOnClose_NOT_REQUIRED";
                    Log.e("CMP_ERROR", "CMPOnClose_NOT_REQUIRED");
                    break;
                case ConsentInformation.ConsentStatus.REQUIRED:
                    errorString = "CMPOnClose_REQUIRED";
                    Log.e("CMP_ERROR", "CMPOnClose_REQUIRED");
                    break;
                case ConsentInformation.ConsentStatus.UNKNOWN:
                    errorString = "CMPOnClose_UNKNOWN";
                    Log.e("CMP_ERROR", "CMPOnClose_UNKNOWN");
                    break;
                default:
                    errorString = "CMPOnClose_EMPTY";
                    Log.e("CMP_ERROR", "CMPOnClose_EMPTY");
            }

            if(errorString != null) {
                KaErrorLog.getSharedInstance().logError("CMP", errorString);
            }
        }
    }

    private void logFormError(FormError formError) {
        // A null FormError means the form closed without error, so nothing is logged.
        if(formError != null && errorLoggingEnabled) {
            String errorString = "FormError Code: " + formError.getErrorCode() + " Message:" + formError.getMessage();
            KaErrorLog.getSharedInstance().logError("CMP", errorString);
            Log.e("CMP_ERROR", errorString);
        }
    }

}
