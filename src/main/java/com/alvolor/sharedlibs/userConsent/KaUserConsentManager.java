/*
 * Keeps one shared consent state and passes it on to registered providers. init builds the shared
 * instance, whose constructor parses the comma-separated country list, stores the default consent,
 * then computes the user consent, which is the default unless a permanent opt-out flag is stored
 * in UserDefaults. Each recompute gives every provider the consent when the user's country
 * requires consent, and otherwise only marks refused providers as lacking it. The static methods
 * call getSharedInstance, so init must run before any of them.
 */
package com.alvolor.sharedlibs.userConsent;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.KaLocationManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class KaUserConsentManager implements KaUserConsentDatasource {
    /**
     * UserDefaults key; once permanentlyOptOutUser sets it to true, every later consent
     * computation yields false.
     */
    public static final String USER_PERMANENTLY_OPTED_OUT = "userPermanentOptedOut";

    public static void init(boolean defaultConsent, String acceptedCountries,KaUserConsentManagerDatasource datasource) {
        // The constructor also assigns sharedInstance, before computing consent, because
        // updateDefaultConsent and updateUserProvidedConsent reach the instance through
        // getSharedInstance.
        KaUserConsentManager.sharedInstance = new KaUserConsentManager(defaultConsent, acceptedCountries,datasource);
    }

    public static KaUserConsentManager getSharedInstance(){
        return KaUserConsentManager.sharedInstance;
    }

    public static void addGDPRCompliantProvider(KaUserConsent provider) {
        KaUserConsentManager sharedInstance = getSharedInstance();
        // Registration is by class: a second provider of an already listed class is ignored even
        // if it is a different object.
        if (!sharedInstance.containsProviderOfType(sharedInstance.gdprProviders, provider)) {
            // A newly added provider gets no consent value until updateUserProvidedConsent or
            // permanentlyOptOutUser runs again.
            sharedInstance.gdprProviders.add(provider);
        }
    }

    public static boolean isUserAffectedByCCPA() {
        String countryCode = KaLocationManager.getCountryCode();
        // Only the code US, in any letter case, counts.
        if (countryCode.equalsIgnoreCase("US")) {
            return true;
        }
        return false;
    }

    public static boolean isUserAffectedByGDPR() {
        KaUserConsentManager sharedInstance = getSharedInstance();
        // Both case forms are tried because the list keeps codes as split from the input; with
        // "de,FR", a location of "DE" matches through lowercase and "fr" through uppercase, but an
        // entry like "De" never matches.
        return sharedInstance.acceptedCountryCodes.contains(KaLocationManager.getCountryCode().toLowerCase()) ||
                sharedInstance.acceptedCountryCodes.contains(KaLocationManager.getCountryCode().toUpperCase());
    }

    public static void permanentlyOptOutUser() {
        // Memory and providers are updated first, then the flag is persisted so later recomputes
        // and getUserConsent also give false.
        getSharedInstance().userConsent = false;
        getSharedInstance().updateProviderConsent(false);
        UserDefaults.putBoolean(USER_PERMANENTLY_OPTED_OUT, true);
        UserDefaults.synchronize();
    }

    public static void updateAcceptedCountryCodes(String countryCodes) {
        KaUserConsentManager sharedInstance = getSharedInstance();
        if (countryCodes == null) {
            // An empty list makes isConsentRequired return false.
            sharedInstance.acceptedCountryCodes = new CopyOnWriteArrayList<>();
        }
        else {
            // Split on commas without trimming, so "de, fr" stores " fr" with a leading space,
            // which never equals a country code.
            sharedInstance.acceptedCountryCodes = new CopyOnWriteArrayList<>(Arrays.asList(countryCodes.split(",")));
        }
    }

    public static void updateDefaultConsent(boolean defaultConsent) {
        KaUserConsentManager sharedInstance = getSharedInstance();
        // Only stored; providers see the change after updateUserProvidedConsent runs.
        sharedInstance.defaultConsent = defaultConsent;
    }

    public static void updateUserProvidedConsent() {
        KaUserConsentManager sharedInstance = getSharedInstance();
        boolean consent = sharedInstance.defaultConsent;
        if (UserDefaults.getBoolean(USER_PERMANENTLY_OPTED_OUT,false)) {
            consent = false;
        }
        sharedInstance.userConsent = consent;
        sharedInstance.updateProviderConsent(consent);
    }

    public boolean getUserConsent() {
        if (UserDefaults.getBoolean(USER_PERMANENTLY_OPTED_OUT,false)) {
            return false;
        }
        // Returns the default, not the userConsent field, so updateDefaultConsent shows here at
        // once, before any recompute.
        return this.defaultConsent;
    }

    private KaUserConsentManager(boolean defaultConsent, String acceptedCountries, KaUserConsentManagerDatasource datasource) {
        this.acceptedCountryCodes = new CopyOnWriteArrayList<>();
        this.gdprProviders = new CopyOnWriteArrayList<>();
        KaUserConsentManager.sharedInstance = this;
        // acceptedCountries must be non-null here, since split is called on it directly.
        this.acceptedCountryCodes = new CopyOnWriteArrayList<>(Arrays.asList(acceptedCountries.split(",")));
        this.datasource = datasource;
        updateDefaultConsent(defaultConsent);
        updateUserProvidedConsent();
    }

    private boolean containsProviderOfType(CopyOnWriteArrayList list, KaUserConsent provider) {
        Iterator<KaUserConsent> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Exact class equality: a subclass of a listed provider's class counts as a different
            // type.
            if (iterator.next().getClass().equals(provider.getClass())) {
                return true;
            }
        }
        return false;
    }

    private boolean isConsentRequired() {
        // An empty list means consent is never required; note that splitting an empty string
        // yields one empty entry, so "" still passes this check.
        if (sharedInstance.acceptedCountryCodes == null || sharedInstance.acceptedCountryCodes.size() <= 0) {
            return false;
        }
        // An "all" entry makes consent required for every user.
        return isUserAffectedByGDPR() || isUserAffectedByCCPA() || this.acceptedCountryCodes.contains("all");
    }

    private void updateProviderConsent(boolean userDidConsent) {
        boolean consentRequired = getSharedInstance().isConsentRequired();
        Iterator<KaUserConsent> iterator = this.gdprProviders.iterator();
        while (iterator.hasNext()) {
            KaUserConsent provider = iterator.next();
            // When consent is required each provider gets the user's value; otherwise providers
            // the datasource approves are left as they are, and without a datasource none are
            // touched.
            if (consentRequired) {
                provider.updateUserDidProvideConsent(userDidConsent);
            }
            else if (this.datasource != null && !this.datasource.hasConsentForProvider(provider)) {
                provider.updateUserDidProvideConsent(false);
            }
        }
    }

    @Override
    public boolean hasConsent(KaUserConsent aClass) {
        // No datasource counts as approving every provider, so the answer is the shared
        // userConsent.
        if (this.datasource == null || this.datasource.hasConsentForProvider(aClass)) {
            return getSharedInstance().userConsent;
        }
        return false;
    }

    private static KaUserConsentManager sharedInstance;
    private KaUserConsentManagerDatasource datasource;
    private boolean defaultConsent;
    private boolean userConsent;
    /**
     * Raw lists; the country codes are compared exactly as stored.
     */
    private CopyOnWriteArrayList acceptedCountryCodes;
    private CopyOnWriteArrayList gdprProviders;
}
