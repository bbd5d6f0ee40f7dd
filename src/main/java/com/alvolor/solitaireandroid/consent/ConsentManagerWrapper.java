/*
 * Static front for the shared consent manager. It holds the CMP settings taken from config,
 * creates the manager and its mediation helper once, and forwards calls to them. setConfig fills
 * the settings from JSON. init builds the manager with ConsentManagerStrategyImpl, which reads
 * those settings back, and then builds the AdMob helper, which copies them at construction, so the
 * helper sees only values set before init. Calls made before init log a warning and return false,
 * an empty string or 0 instead of throwing. All state is static and shared across the process.
 */
package com.alvolor.solitaireandroid.consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.androidsharedlibs.kaconsent.KaConsentManager;
import com.alvolor.androidsharedlibs.kore.helper.JSONGetterHelper;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ConsentManagerWrapper {

    static KaConsentManager getConsentManager(){
        return consentManager;
    }

    public final static String TAG = "ConsentManagerWrapper";

    private static KaConsentManager consentManager;
    private static MediationConsentHelper consentHelper;
    /**
     * Set to 0 by init and not read from config.
     */
    private static int consentRequestTimeoutSeconds;
    private static boolean defaultConsent;
    private static boolean defaultDoNotSell;
    private static boolean cmpEnabled;
    private static int cmpConsentYesReshowHrs;
    private static int cmpConsentNoReshowHrs;
    /**
     * Country codes from setConfig, split on commas without trimming. It is null until setConfig
     * runs, and while null the GEO check returns false.
     */
    private static CopyOnWriteArrayList umpConsentGeos;
    private static boolean cmpOptOut;
    private static boolean cmpOptOutRequestAd;
    private static boolean showUMPOnLaunch;
    private static boolean cmpOptIn;
    private static int cmpConsentSuccess;
    private static boolean cmpErrorLoggingEnabled;

    /**
     * The helper reads the consent date and strategy values from the manager in its constructor,
     * so it has to be built after the manager.
     */
    private static void createConsentHelper(Context context, KaConsentManager kaConsentManager) {
        consentHelper = new AdMobConsentHelper(kaConsentManager);
    }

    public static boolean canShowPrivacyOptionsForm() {

        if(!ConsentManagerWrapper.isConsentManagerInitialized()){
            Log.w(TAG, "canShowPrivacyOptionsForm = ConsentManager is not initialize");
            return false;
        }

        return consentManager.isConsentFormAvailable();
    }

    public static boolean canShowUMPOnAppLaunch() {
        return showUMPOnLaunch;
    }

    public static boolean gatherConsent(@NonNull Activity activity, @Nullable String childWhichActivity) {

        if (!ConsentManagerWrapper.isConsentManagerInitialized()) {
            Log.w(TAG, "Failed to gather consent, ConsentManager is not initialize");
            return false;
        }
        // Returns true once the request is handed to the manager. It does not report whether
        // consent was given.
        consentManager.gatherConsent(activity, childWhichActivity);
        return true;
    }

    public static int getCmpConsentNoReshowHrs() {
        return cmpConsentNoReshowHrs;
    }

    public static int getCmpConsentYesReshowHrs() {
        return cmpConsentYesReshowHrs;
    }

    public static int getConsentRequestTimeoutSeconds() {
        return consentRequestTimeoutSeconds;
    }

    /**
     * Before init this returns false. Otherwise the helper checks the vendor's IAB consent bit
     * first, then the additional-consent list.
     */
    public static Boolean getConsentStatus(Context context, int cmpConsentSuccessStr) {
        if(!ConsentManagerWrapper.isConsentManagerInitialized()){
            Log.w(TAG, "Failed to get consent status, ConsentManager is not initialize");
            return false;
        }
        return consentHelper.getConsentStatus(context, cmpConsentSuccessStr);
    }

    /**
     * Maps the purpose consent string to a logging value. An empty string, including before init,
     * gives -1. Any 1 in it returns the string unchanged, for example 1011, and a string with no
     * 1, such as 0000, gives 0.
     */
    public static String getConsentsUsedForCMPLogging() {
        String purposeConsents = ConsentManagerWrapper.getPurposeConsents();

        if (purposeConsents.isEmpty()) {
            return "-1";
        } else if(purposeConsents.contains("1")){
            return purposeConsents;
        } else {
            return "0";
        }
    }

    public static boolean getDefaultConsent() {
        return defaultConsent;
    }

    public static String getPurposeConsents(){

        if (!ConsentManagerWrapper.isConsentManagerInitialized()) {
            Log.w(TAG, "purposeConsents = ConsentManager is not initialize");
            return "";
        }

        return consentManager.getPurposeConsents();
    }

    public static String getSavedConsentChoice(){

        if(!ConsentManagerWrapper.isConsentManagerInitialized()){
            Log.w(TAG, "savedConsentChoice = ConsentManager is not initialize");
            return "";
        }

        return consentManager.getSavedConsentChoice();
    }

    public static void init(@NonNull Context context, @NonNull KaConsentManager.KaConsentManagerListener kaConsentUpdatedListener) {
        // A second init is ignored, so the first context and listener stay in place for the life
        // of the process.
        if(ConsentManagerWrapper.isConsentManagerInitialized()){
            Log.w(TAG, "ConsentManager is already initialized");
            return;
        }

        ConsentManagerWrapper.consentManager = new KaConsentManager(context, kaConsentUpdatedListener, new ConsentManagerStrategyImpl(context));
        consentRequestTimeoutSeconds = 0;
        consentManager.setShouldOverrideDebugGeo(false);
        ConsentManagerWrapper.createConsentHelper(context, consentManager);
        Log.i(TAG, "ConsentManager is successfully initialized");
    }

    public static void initConsentStatus()
    {
        if(!ConsentManagerWrapper.isConsentManagerInitialized()){
            Log.w(TAG, "Failed to initConsentStatus, ConsentManager is not initialize");
            return;
        }
        consentHelper.initConsentStatus();
    }

    public static boolean isCmpEnabled() {
        return cmpEnabled;
    }

    public static boolean isCmpOptIn() {
        return cmpOptIn;
    }

    public static boolean isCmpOptOut() {
        return cmpOptOut;
    }

    public static boolean isCmpOptOutRequestAd() {
        return cmpOptOutRequestAd;
    }

    public static boolean isConsentManagerInitialized() {
        return consentManager != null;
    }

    public static boolean isCountryInUMPConsentGEOList() {

        if (ConsentManagerWrapper.umpConsentGeos == null) {
            return false;
        }

        //Country code may be listed in either lower or upper case
        return (ConsentManagerWrapper.umpConsentGeos.contains(KaLocationManager.getCountryCode().toLowerCase()) || ConsentManagerWrapper.umpConsentGeos.contains(KaLocationManager.getCountryCode().toUpperCase()));
    }

    public static boolean isDefaultDoNotSell() {
        return defaultDoNotSell;
    }

    /**
     * Each flag is on when its key holds 1, and a missing key falls back to the default given. So
     * cmpDefaultConsent, umpShowOnLaunch, cmpOptOut, cmpOptOutRequestAd and cmpOptIn default on,
     * and cmpDefaultDoNotSell defaults off. Reshow defaults are 8760 hours (365 days) after a yes
     * and 720 hours (30 days) after a no. cmpConsentSuccess comes from GameConfig, with 755 as its
     * default.
     */
    public static void setConfig(JSONObject RootObj) {

        //default consent
        defaultConsent = JSONGetterHelper.getInt(RootObj, "cmpDefaultConsent", 1) == 1;

        //default doNotSell
        defaultDoNotSell = JSONGetterHelper.getInt(RootObj, "cmpDefaultDoNotSell", 0) == 1;

        //check feature is enabled
        cmpEnabled = FeatureManager.getInstance().isFeatureEnabled("enableCMP");

        //hours between CMP consent yes re-show
        cmpConsentYesReshowHrs = JSONGetterHelper.getInt(RootObj, "cmpConsentYesReshowHours", 8760);

        //hours between CMP consent no re-show
        cmpConsentNoReshowHrs = JSONGetterHelper.getInt(RootObj, "cmpConsentNoReshowHours", 720);

        //Set showUMPOnLaunch
        //Get UMP launch and update accordingly
        showUMPOnLaunch = JSONGetterHelper.getInt(RootObj, "umpShowOnLaunch", 1) == 1;

        //get list of geo location to check against
        String gdprCountriesStr = JSONGetterHelper.getString(RootObj, "umpConsentGEOs", "at,be,bg,hr,cy,cz,dk,ee,fi,fr,de,gr,hu,is,ie,it,lv,li,lt,lu,mt,nl,no,pl,pt,ro,sk,si,es,se,gb,ch");

        //Refine output of string
        gdprCountriesStr  = gdprCountriesStr.replaceAll("[\\{\\}\"]", "");
        // Strips a list of key/value objects down to bare codes.
        // {"pk_key":"1","value":"at"},{"pk_key":"2","value":"be"} becomes
        // pk_key:1,value:at,pk_key:2,value:be after the previous step, value:at,value:be after
        // this one, and at,be after the next. A plain list such as at,be passes through unchanged.
        gdprCountriesStr = gdprCountriesStr.replaceAll("pk_key:[^,]+,", "");
        gdprCountriesStr = gdprCountriesStr.replaceAll("value:", "");

        //convert string with countries in to string array
        ConsentManagerWrapper.umpConsentGeos = new CopyOnWriteArrayList<>(Arrays.asList(gdprCountriesStr.split(",")));

        //Set cmpOptOut
        ConsentManagerWrapper.cmpOptOut = JSONGetterHelper.getInt(RootObj, "cmpOptOut", 1) == 1 ;

        //Set cmpOptOutRequestAd
        ConsentManagerWrapper.cmpOptOutRequestAd = JSONGetterHelper.getInt(RootObj, "cmpOptOutRequestAd",  1) == 1;

        //Set cmpOptIn
        ConsentManagerWrapper.cmpOptIn = JSONGetterHelper.getInt(RootObj, "cmpOptIn",  1) == 1;

        //Set cmpConsentSuccess
        ConsentManagerWrapper.cmpConsentSuccess = ConfigManager.getInstance().getIntConfig("GameConfig", "cmpConsentSuccessString", "value", 755);

        cmpErrorLoggingEnabled = FeatureManager.getInstance().isFeatureEnabled("cmpErrorLoggingEnabled");

    }

    public static boolean showPrivacyForm(@NonNull Activity activity, @Nullable String childWhichActivity) {


        if(!ConsentManagerWrapper.isConsentManagerInitialized()){
            Log.e(TAG,"Failed to showPrivacyForm. ConsentManager is not initialized");
            return false;
        }

        // The form is shown by a task posted to the main thread. This method returns true before
        // the form appears and whether or not it is then shown.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                ConsentManagerWrapper.getConsentManager().showPrivacyOptionsForm(activity, childWhichActivity);
            }
        });

        return true;
    }

    public static void updateConsentStatus(boolean consentStatus){
        if(!ConsentManagerWrapper.isConsentManagerInitialized()){
            Log.w(TAG, "Failed to update consent status, ConsentManager is not initialize");
            return;
        }
        // The helper passes the value on to each mediated SDK.
        consentHelper.updateConsentStatus(consentStatus);
    }

    /**
     * Int status taken straight from the manager; 0 is returned before init.
     */
    public static int getConsentStatus() {

        if(!ConsentManagerWrapper.isConsentManagerInitialized()) {
            Log.w(TAG, "consentStatus = unknown, ConsentManager is not initialize");
            return 0;
        }

        return consentManager.getConsentStatus();
    }

}
