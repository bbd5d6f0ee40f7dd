package com.alvolor.androidsharedlibs.kaconsent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.alvolor.androidsharedlibs.katimeutil.KaTimeUtil;
import com.alvolor.androidsharedlibs.kore.UserDefaults;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class KaConsentManager
{

    private static final String KEY_CMP_CONSENT_DATE = "cmpConsentDate";
    private static final String KEY_CMP_CONSENT = "isCmpConsent";
    private static final String CONSENT_TYPE_NOT_REQUIRED = "not_required";
    private static final String CONSENT_TYPE_UNKNOWN = "unknown";
    private static final String CONSENT_TYPE_CONSENT = "consent";
    private static final String CONSENT_TYPE_DENY = "deny";
    private static final String CONSENT_TYPE_SPECIFIC_CONSENT_OBTAINED = "specific_consent_obtained";

    private final Context context;
    private final ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private final KaConsentManagerListener listener;
    private final ConsentManagerStrategy strategy;
    private boolean requestTimedOut;
    private Runnable timeoutRunnable;
    private final Handler handler;
    private boolean consentInformationUpdated = false;
    private boolean shouldOverrideDebugGeo = false;
    private boolean consentPopupActive = false;
    private boolean shouldOverrideShowConsentForm;

    public interface KaConsentManagerListener
    {
        void updateAdsManagers(boolean allowNonPersonalizedAds);

        void updateAnalytics();

        void logToNetworks(@NonNull String consentResult, @NonNull String purposeConsents, @Nullable String activityName);

        void reinitializeGaldelia();

        void requestAds();

        void consentGatheringComplete(@Nullable FormError error);

        void onConsentFormLoadSuccess(@Nullable String activityName);

        void onConsentInfoUpdateSuccess(@Nullable String activityName);

        void onConsentRequestTimeout();
    }

    /**
     * Constructs a new KaConsentManager instance.
     *
     * @param context  The application context for accessing system services
     * @param listener Callback for consent events and state changes
     * @param strategy Defines the consent management behavior and rules
     */
    public KaConsentManager(@NonNull final Context context, @NonNull final KaConsentManagerListener listener,
            @NonNull final ConsentManagerStrategy strategy
                                      )
    {
        // Only the application context is held, so no Activity outlives its screen through this
        // manager.
        this.context = context.getApplicationContext();
        this.consentInformation = UserMessagingPlatform.getConsentInformation(this.context);
        this.listener = listener;
        this.strategy = strategy;
        // The timeout runnable always runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.requestTimedOut = false;
        this.shouldOverrideShowConsentForm = false;

        UserDefaults.init(this.context);
    }

    private int getHoursSince(long millis)
    {
        return (int) KaTimeUtil.getHoursBetweenTime(millis, new Date().getTime());
    }

    /**
     * Order matters: a disabled CMP wins over any stored string. Non-empty input is "consent" only
     * when it is exactly 11 characters with no '0'. If it holds any '1' otherwise, it is
     * "specific_consent_obtained"; with no '1' it is "deny". For example, "11111111111" is
     * consent, "10000000000" and "111" are specific, and "00000000000" is deny. Empty input is
     * "not_required" outside the UMP geo list and "unknown" inside it.
     */
    private String classifyConsent(String purposeConsents)
    {
        if (!strategy.isCmpEnabled())
        {
            return CONSENT_TYPE_NOT_REQUIRED;
        }
        if (!purposeConsents.isEmpty())
        {
            if (purposeConsents.contains("0") || purposeConsents.length() != 11)
            {
                if (purposeConsents.contains("1"))
                {
                    return CONSENT_TYPE_SPECIFIC_CONSENT_OBTAINED;
                }
                else
                {
                    return CONSENT_TYPE_DENY;
                }
            }
            else
            {
                return CONSENT_TYPE_CONSENT;
            }
        }
        else
        {
            if (!strategy.isCountryInUMPConsentGEOList())
            {
                return CONSENT_TYPE_NOT_REQUIRED;
            }
            return CONSENT_TYPE_UNKNOWN;
        }
    }

    /**
     * A date stamp and a true flag are written only when consent is NOT_REQUIRED, when a true flag
     * is already saved, or when the status is OBTAINED and the strategy reports consent.
     * applyConsentChoice sets the flag to true before calling this for a granted choice, so that
     * path always stamps the date and requests ads.
     */
    private void persistConsentState()
    {
        boolean strategyConsent = strategy.getConsent();
        boolean savedCmpConsent = UserDefaults.getBoolean(KEY_CMP_CONSENT);
        final int consentStatus = getConsentStatus();
        if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED
                || savedCmpConsent
                || (consentStatus == ConsentInformation.ConsentStatus.OBTAINED && strategyConsent))
        {
            UserDefaults.putLong(KEY_CMP_CONSENT_DATE, new Date().getTime());
            UserDefaults.putBoolean(KEY_CMP_CONSENT, true);
            UserDefaults.synchronize();
            listener.updateAdsManagers(strategy.isCmpOptIn());
            requestAds2();
        }
    }

    private void requestConsentInfoUpdate(final Activity activity, ConsentRequestParameters parameters,
            final String tag)
    {
        // Create the success listener
        ConsentInformation.OnConsentInfoUpdateSuccessListener onSuccess =
                new ConsentInformation.OnConsentInfoUpdateSuccessListener()
                {
                    @Override
                    public void onConsentInfoUpdateSuccess()
                    {
                        listener.onConsentInfoUpdateSuccess(tag);

                        // With no form to show there is nothing to gather, so the timeout is
                        // dropped and completion is reported at once.
                        if (!isConsentFormAvailable())
                        {
                            cancelRequestTimeout();
                            listener.consentGatheringComplete(null);
                            return;
                        }

                        if (shouldLoadAndShowConsentFormIfRequired())
                        {
                            loadConsentForm(activity, tag);

                            // When the consent status is already OBTAINED, the privacy options
                            // form opens here and sets consentPopupActive. If the form load
                            // completes after this, its success callback sees the flag and does
                            // not also show the consent form.
                            if (getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && !consentPopupActive)
                            {
                                showPrivacyOptionsForm(activity, tag);
                            }
                        }
                        else
                        {
                            // Marking the info as updated lets later gatherConsent calls complete
                            // immediately.
                            handleConsentAlreadyObtained();
                            consentInformationUpdated = true;
                        }
                    }
                };

        // Create the failure listener
        ConsentInformation.OnConsentInfoUpdateFailureListener onFailure =
                new ConsentInformation.OnConsentInfoUpdateFailureListener()
                {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError)
                    {
                        cancelRequestTimeout();
                        // Clears the popup flag so a later request can show a form again.
                        consentPopupActive = false;
                        listener.consentGatheringComplete(formError);
                    }
                };

        // Execute the request
        consentInformation.requestConsentInfoUpdate(activity, parameters, onSuccess, onFailure);
    }

    private void loadConsentForm(final Activity activity, final String tag)
    {
        // Create the success listener
        UserMessagingPlatform.OnConsentFormLoadSuccessListener onSuccess =
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
                {
                    @Override
                    public void onConsentFormLoadSuccess(@NonNull ConsentForm loadedConsentForm)
                    {
                        // Stored before the show call below because showConsentForm throws when no
                        // form is held.
                        consentForm = loadedConsentForm;
                        cancelRequestTimeout();
                        listener.onConsentFormLoadSuccess(tag);

                        // A fired timeout leaves requestTimedOut true and timeoutRunnable null, so
                        // the cancel above does not clear the flag. A form that finishes loading
                        // after a timeout is therefore kept but not shown automatically.
                        if (!shouldOverrideShowConsentForm && !consentPopupActive && !requestTimedOut)
                        {
                            showConsentForm(activity, tag, true);
                        }
                    }
                };

        // Create the failure listener
        UserMessagingPlatform.OnConsentFormLoadFailureListener onFailure =
                new UserMessagingPlatform.OnConsentFormLoadFailureListener()
                {
                    @Override
                    public void onConsentFormLoadFailure(@NonNull FormError formError)
                    {
                        cancelRequestTimeout();
                        listener.consentGatheringComplete(formError);
                    }
                };

        // Execute the request
        UserMessagingPlatform.loadConsentForm(activity, onSuccess, onFailure);
    }

    private String md5Hex(String input)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                // Masking with 0xff keeps negative bytes as two hex digits; for example, byte -1
                // becomes "ff" and not a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // MD5 is a required MessageDigest algorithm on Java platforms, so this only wraps the
            // checked exception in an unchecked one.
            throw new RuntimeException("MD5 algorithm not available", e);
        }
    }

    /**
     * A denial stamps the date and saves false. A grant saves only the flag, leaving the date to
     * persistConsentState. Both paths then go through persistConsentState, which can overwrite a
     * denial's stamp and flag when the status is NOT_REQUIRED.
     */
    private void applyConsentChoice()
    {
        boolean isDenied = !strategy.getConsent();
        if (isDenied)
        {
            UserDefaults.putLong(KEY_CMP_CONSENT_DATE, new Date().getTime());
            UserDefaults.putBoolean(KEY_CMP_CONSENT, false);
            UserDefaults.synchronize();
            listener.updateAdsManagers(strategy.isCmpOptOut());

            // After a denial, ads are requested only when the strategy allows opt-out requests.
            if (strategy.isCmpOptOutRequestAd())
            {
                requestAds2();
            }
        }
        else
        {
            UserDefaults.putBoolean(KEY_CMP_CONSENT, true);
            UserDefaults.synchronize();
        }

        persistConsentState();
    }

    private void requestAds2()
    {
        listener.requestAds();
    }

    private void logConsentToNetworks(String activityName)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
        // Networks receive "-1" for an empty string, while classification still uses the raw empty
        // value.
        String purposeConsentsFormatted = !purposeConsents.isEmpty() ? purposeConsents : "-1";
        String consentResult = classifyConsent(purposeConsents);
        listener.logToNetworks(consentResult, purposeConsentsFormatted, activityName);
    }

    /**
     * The guard means requestTimedOut is reset only while a timer is pending.
     * removeCallbacksAndMessages(null) empties this instance's private handler, which only ever
     * holds the timeout runnable.
     */
    private void cancelRequestTimeout()
    {
        if (timeoutRunnable != null)
        {
            handler.removeCallbacksAndMessages(null);
            timeoutRunnable = null;
            requestTimedOut = false;
        }
    }

    /**
     * Determines if the app can request ads based on consent status.
     *
     * @return true if the consent information allows ads or the country is not in the UMP consent GEO list, false otherwise
     */
    public boolean canRequestAds()
    {
        // Being outside the UMP geo list allows ad requests even when UMP itself says it cannot
        // request ads.
        return (consentInformation != null && consentInformation.canRequestAds()) ||
                !strategy.isCountryInUMPConsentGEOList();
    }

    /**
     * Initiates the consent information gathering process.
     *
     * @param activity Activity context required for displaying consent forms
     * @param tag      Optional tag for logging and diagnostics
     */
    public void gatherConsent(@NonNull final Activity activity, @Nullable final String tag)
    {
        gatherConsent(activity, tag, -1);
    }

    /**
     * Gathers consent from the user with the specified timeout period.
     * If consent information was already updated and no timeout has occurred, it will notify the listener immediately.
     *
     * @param activity The activity context
     * @param tag      Optional tag for identifying the consent request
     * @param seconds  Timeout in seconds for the consent request (-1 for no timeout)
     */
    public void gatherConsent(@NonNull final Activity activity, @Nullable final String tag, int seconds)
    {
        // A completed update is reused only while no timeout is recorded; after a timeout the
        // consent info is requested again.
        if (consentInformationUpdated && !requestTimedOut)
        {
            listener.consentGatheringComplete(null);
            return;
        }

        ConsentRequestParameters params;

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        if (strategy.isDebug())
        {
            // The test device id is the uppercase form of the 32-character lowercase hex MD5 of
            // the strategy's UDID.
            String hashedUDIDJava = md5Hex(strategy.getUdid()).toUpperCase();
            ConsentDebugSettings debugSettings;
            if (shouldOverrideDebugGeo)
            {
                debugSettings = new ConsentDebugSettings.Builder(context)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId(hashedUDIDJava)
                        .build();
            }
            else
            {
                debugSettings = new ConsentDebugSettings.Builder(context)
                        .addTestDeviceHashedId(hashedUDIDJava)
                        .build();
            }
            params = new ConsentRequestParameters.Builder()
                    .setConsentDebugSettings(debugSettings)
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }
        else
        {
            params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }

        // Parameters are built first. With no ConsentInformation the call returns without
        // notifying the listener or arming a timer.
        if (consentInformation == null)
        {
            return;
        }

        requestConsentInfoUpdate(activity, params, tag);

        // Seconds of zero or less, such as the default -1, arm no timer. The request is already
        // in flight before the timer starts.
        if (seconds > 0)
        {
            cancelRequestTimeout();

            timeoutRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Clears the runnable reference before setting the flag, so later calls to
                    // cancelRequestTimeout leave requestTimedOut true until resetHasRequestTimeout
                    // or the next gatherConsent.
                    cancelRequestTimeout();
                    requestTimedOut = true;
                    listener.onConsentRequestTimeout();
                }
            };

            handler.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(seconds));
        }

        // Clears any earlier timeout state at the end of every call, whether or not a timer was
        // armed.
        requestTimedOut = false;
    }

    /**
     * Retrieves the timestamp when consent was given/saved.
     *
     * @return The timestamp in milliseconds, or -1 if no consent date was saved
     */
    public long getConsentDate()
    {
        // -1 is returned both when no date was ever saved and after reset().
        return UserDefaults.getLong(KEY_CMP_CONSENT_DATE, -1);
    }

    /**
     * Gets the current consent form instance if one is available.
     *
     * @return The consent form instance or null if not available
     */
    @Nullable
    public ConsentForm getConsentForm()
    {
        return consentForm;
    }

    /**
     * Retrieves the current consent status from the consent information instance.
     * <p>
     * If the consent information instance is not initialized, it returns
     * ConsentInformation.ConsentStatus.UNKNOWN.
     *
     * @return The current consent status as an integer:
     *      * - ConsentInformation.ConsentStatus.UNKNOWN if consent information instance is null
     *      * - Otherwise, the actual consent status from ConsentInformation.getConsentStatus()
     */
    public int getConsentStatus()
    {
        return (consentInformation == null) ? ConsentInformation.ConsentStatus.UNKNOWN : consentInformation.getConsentStatus();
    }

    /**
     * Gets the IABTCF purpose consents string from SharedPreferences.
     *
     * @return String containing the purpose consents or empty string if not found
     */
    public String getPurposeConsents()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String consentString = preferences.getString("IABTCF_PurposeConsents", "");
        return consentString;
    }

    /**
     * Retrieves the saved consent choice based on the user's purpose consents.
     * This value is classified into different categories using classifyConsent().
     *
     * @return A String representing the consent choice, which can be one of:
     *      * - CONSENT_TYPE_NOT_REQUIRED: when consent is not needed
     *      * - CONSENT_TYPE_UNKNOWN: when consent status is undefined
     *      * - CONSENT_TYPE_CONSENT: when full consent is given
     *      * - CONSENT_TYPE_DENY: when consent is explicitly denied
     *      * - CONSENT_TYPE_SPECIFIC_CONSENT_OBTAINED: when specific consent is obtained
     */
    @NonNull
    public String getSavedConsentChoice()
    {
        return classifyConsent(getPurposeConsents());
    }

    /**
     * Gets the current consent manager strategy configuration.
     *
     * @return The consent manager strategy instance
     */
    public ConsentManagerStrategy getStrategy()
    {
        return strategy;
    }

    /**
     * Handles the scenario when consent has already been obtained.
     * Cancels any ongoing timeout, notifies the listener of completion,
     * and persists the consent state if necessary.
     */
    public void handleConsentAlreadyObtained()
    {
        cancelRequestTimeout();
        listener.consentGatheringComplete(null);

        persistConsentState();
    }

    /**
     * Checks if there is a stored consent preference for the user.
     *
     * @return true if consent has been granted, false otherwise
     */
    public boolean hasConsent()
    {
        return UserDefaults.getBoolean(KEY_CMP_CONSENT, false);

    }

    /**
     * Checks if the consent request has timed out.
     *
     * @return true if the request timed out, false otherwise
     */
    public boolean hasRequestTimeout()
    {
        return requestTimedOut;
    }

    /**
     * Checks if a consent form is available for display.
     *
     * @return true if consent form is available, false otherwise
     */
    public boolean isConsentFormAvailable()
    {
        return consentInformation != null && consentInformation.isConsentFormAvailable();
    }

    /**
     * Checks if consent information has been successfully retrieved.
     *
     * @return true if consent information is updated, false otherwise
     */
    public boolean isConsentInformationUpdated()
    {
        return consentInformationUpdated;
    }

    /**
     * Checks whether a consent popup is currently being displayed to the user.
     *
     * @return True if a consent popup is active, false otherwise.
     */
    public boolean isConsentPopupActive()
    {
        return consentPopupActive;
    }

    /**
     * Checks whether the privacy options form should be available in the app settings.
     * This method determines availability based on two conditions:
     * 1. The privacy options requirement status is not NOT_REQUIRED
     * 2. The saved consent choice is not "not_required"
     *
     * @return True if privacy options should be displayed in app settings, false otherwise.
     */
    public boolean isPrivacyOptionsAvailableInSettings()
    {
        // A null ConsentInformation counts as "not NOT_REQUIRED", so the saved consent choice
        // alone decides the result.
        boolean privacyOptionsStatus = consentInformation == null || consentInformation.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        boolean savedConsentChoice = !getSavedConsentChoice().equals(CONSENT_TYPE_NOT_REQUIRED);

        return privacyOptionsStatus && savedConsentChoice;
    }

    /**
     * Checks whether the privacy options are required for the user.
     * This determines if the app needs to display privacy options in the settings.
     *
     * @return True if privacy options are required, false otherwise.
     */
    public boolean isPrivacyOptionsRequired()
    {
        return consentInformation != null && consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Called when the consent form is dismissed by the user.
     * Handles updating consent state, analytics, and notifying the listener.
     *
     * @param error           Optional error that occurred during dismissal
     * @param consentStatus   Consent status when the form was shown
     * @param shouldForceLog  Whether to force consent logging
     * @param previousConsent The previous consent choice before this session
     * @param activityName    Name of the activity for analytics
     */
    public void onConsentFormDismiss(@Nullable FormError error, int consentStatus, boolean shouldForceLog, String previousConsent, @Nullable String activityName)
    {
        // The listener hears completion before the dismissed choice is applied and persisted, so
        // anything it reads right away still reflects the earlier stored state.
        cancelRequestTimeout();
        listener.consentGatheringComplete(error);

        consentPopupActive = false;

        applyConsentChoice();

        String saveConsent = getSavedConsentChoice();
        // Logs and reinitialises when the status at show time was REQUIRED, when the earlier
        // choice was unknown or blank, or when the classification changed across the form.
        if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED
                || shouldForceLog
                || !previousConsent.equals(saveConsent))
        {
            logConsentToNetworks(activityName);
            listener.updateAnalytics();
            listener.reinitializeGaldelia();
        }

        // An "unknown" result leaves consentInformationUpdated false, so the next gatherConsent
        // asks again instead of reporting completion at once.
        if (!saveConsent.equals(CONSENT_TYPE_UNKNOWN))
        {
            consentInformationUpdated = true;
        }
    }

    public void reset()
    {
        if (consentInformation == null)
        {
            return;
        }

        // Afterwards the date is -1 and the flag is true. That makes
        // shouldLoadAndShowConsentFormIfRequired return true unless the status is NOT_REQUIRED,
        // and it lets persistConsentState pass on the saved flag.
        consentInformation.reset();

        UserDefaults.putLong(KEY_CMP_CONSENT_DATE, -1);
        UserDefaults.putBoolean(KEY_CMP_CONSENT, true);
        UserDefaults.synchronize();
    }

    /**
     * Resets the request timeout state.
     */
    public void resetHasRequestTimeout()
    {
        this.requestTimedOut = false;
    }

    /**
     * Sets whether the debug EEA geography should be used for consent requests.
     *
     * @param shouldOverrideDebugGeo True to enable debug geography overriding
     */
    public void setShouldOverrideDebugGeo(boolean shouldOverrideDebugGeo)
    {
        this.shouldOverrideDebugGeo = shouldOverrideDebugGeo;
    }

    /**
     * Sets whether the consent form should be displayed immediately after loading.
     *
     * @param value If set to true, the consent form will not be displayed automatically upon loading.
     *              If set to false, the consent form will be displayed as soon as it is successfully loaded.
     */
    public void setShouldOverrideShowConsentForm(boolean value)
    {
        this.shouldOverrideShowConsentForm = value;
    }


    /**
     * Determines whether the consent form needs to be loaded and shown based on consent status,
     * timing requirements, and existing consent state.
     *
     * @return true if the consent form should be loaded and shown, false otherwise
     */
    public boolean shouldLoadAndShowConsentFormIfRequired()
    {
        // A consent date of -1 means "show the form". REQUIRED always forces it. OBTAINED forces
        // it once the hours since the last save exceed the yes or no reshow threshold, matching
        // the saved flag. For example, with a yes threshold of 720, a save 721 hours ago reshows.
        // A missing or reset date (-1) shows for any status except NOT_REQUIRED.
        long consentDate = getConsentDate();
        boolean hasConsent = hasConsent();
        int status = getConsentStatus();

        switch (status)
        {
            case ConsentInformation.ConsentStatus.REQUIRED:
                consentDate = -1;
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                if (consentDate > 0)
                {
                    // The hour count is truncated to int, so only whole hours past the threshold
                    // count.
                    int hours = getHoursSince(consentDate);
                    if ((hasConsent && hours > strategy.getCmpConsentYesReshowHrs())
                            || (!hasConsent && hours > strategy.getCmpConsentNoReshowHrs()))
                    {
                        consentDate = -1;
                    }
                }
                break;
            case ConsentInformation.ConsentStatus.UNKNOWN:
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
            default:
                break;
        }

        return consentDate <= 0 && getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }

    /**
     * Shows the consent form to the user.
     *
     * @param activity The activity used to display the form
     * @param tag      Optional tag for identifying the consent form
     * @throws IllegalStateException If shouldOverrideShowConsentForm is false
     * @throws NullPointerException  If consent form is not available
     */
    public void showConsentForm(@NonNull final Activity activity, @Nullable final String tag) throws IllegalStateException, NullPointerException
    {
        showConsentForm(activity, tag, false);
    }

    /**
     * Shows the consent form to the user with option to override the normal display flow.
     *
     * @param activity            The activity used to display the form
     * @param tag                 Optional tag for identifying the consent form
     * @param overrideShowConsent Force show consent form regardless of settings
     * @throws IllegalStateException If shouldOverrideShowConsentForm is false and overrideShowConsent is false
     * @throws NullPointerException  If consent form is not available
     */
    public void showConsentForm(@NonNull final Activity activity, @Nullable final String tag, boolean overrideShowConsent) throws IllegalStateException, NullPointerException
    {
        // Automatic display passes overrideShowConsent as true. An external call must have opted
        // in through setShouldOverrideShowConsentForm first.
        if (!shouldOverrideShowConsentForm && !overrideShowConsent)
        {
            throw new IllegalStateException("Set 'shouldOverrideShowConsentForm' to true to control where to show Consent Form after loading");
        }

        if (consentForm == null)
        {
            throw new NullPointerException("Consent Form is not available");
        }

        final int consentStatus = getConsentStatus();
        // Captured before showing so the dismiss handler can compare the old classification with
        // the new one.
        final String consent = getSavedConsentChoice();
        final boolean shouldForceLog = consent.isEmpty() || consent.trim().isEmpty() || consent.equals(CONSENT_TYPE_UNKNOWN);

        consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener()
        {
            @Override
            public void onConsentFormDismissed(FormError formError)
            {
                onConsentFormDismiss(formError, consentStatus, shouldForceLog, consent, tag);
                // The form is dropped after one use; showing it again needs a fresh load,
                // otherwise the null check throws.
                consentForm = null;
            }
        });

        // Set after show() is called; the dismiss handlers clear it.
        consentPopupActive = true;
    }

    public void showPrivacyOptionsForm(@NonNull final Activity activity, @Nullable final String tag)
    {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentForm.OnConsentFormDismissedListener()
        {
            @Override
            public void onConsentFormDismissed(@Nullable FormError formError)
            {
                // Unlike the consent form path, this always logs, updates analytics and
                // reinitialises on dismissal, whether or not the choice changed.
                cancelRequestTimeout();
                consentPopupActive = false;
                listener.consentGatheringComplete(formError);
                applyConsentChoice();
                logConsentToNetworks(tag);
                listener.updateAnalytics();
                listener.reinitializeGaldelia();
            }
        });

        consentPopupActive = true;
    }

    @Override
    @NonNull
    public String toString()
    {
        String string = "[" +
                "AppName: " + strategy.getAppName() +
                ", CmpENabled: " + strategy.isCmpEnabled() +
                ", CanShowOnLaunch: " + strategy.canShowUMPOnAppLaunch() +
                ", DefaultConsent: " + strategy.getDefaultConsent() +
                ", DefaultDoNotSell: " + strategy.isDefaultDoNotSell() +
                // Consent Information
                ", CanRequestAds: " + consentInformation.canRequestAds() +
                ", ConsentStatus: " + consentInformation.getConsentStatus() +
                ", ConsentFormAvailable: " + consentInformation.isConsentFormAvailable() +
                "]";
        return string;
    }
}
