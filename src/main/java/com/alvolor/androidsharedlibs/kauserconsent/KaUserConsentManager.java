/*
 * Decides a consent flag and pushes it to registered providers. The caller registers providers,
 * loads the country list from a CSV, then calls updateUserProvidedConsent, which notifies
 * providers only when the list is non-empty and the user's country, an "all" entry or a stored
 * opt-out makes consent required. The opt-out flag is the only persisted state, kept in a private
 * SharedPreferences file; otherwise consent is the in-memory default, true unless changed.
 */
package com.alvolor.androidsharedlibs.kauserconsent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class KaUserConsentManager implements KaUserConsentDatasource {
    public static final String USER_PERMANENTLY_OPTED_OUT = "userPermanentOptedOut";
    private SharedPreferences preferences;
    /**
     * Raw list of String codes, compared exactly and without trimming.
     */
    private ArrayList acceptedCountryCodes;
    private LocationDatasource locationDatasource;
    /**
     * Starts as true for each new instance; setDefaultEUConsent does not store the value.
     */
    private boolean defaultConsent = true;
    private ArrayList gdprCompliantProviders;

    public KaUserConsentManager(Context context, LocationDatasource locationDatasource) {
        this.preferences = context.getSharedPreferences("KaUserConsent_pref", Context.MODE_PRIVATE);
        this.locationDatasource = locationDatasource;
        this.acceptedCountryCodes = new ArrayList();
        this.gdprCompliantProviders = new ArrayList();
    }

    public void setDefaultEUConsent(boolean consent) {
        this.defaultConsent = consent;
    }

    public void addGDPRCompliantProvider(KaUserConsent gdprProvider) {
        // At most one provider per concrete class; a second instance of a class already present is
        // ignored, not swapped in.
        if (!containsProviderOfSameClass(gdprCompliantProviders, gdprProvider)) {
            gdprCompliantProviders.add(gdprProvider);
        }
    }

    public void updateAcceptedCountryCodes(String countryCodesCSV) {
        // Entries are not trimmed, so "US, DE" stores " DE", which then never matches; an empty
        // string yields one empty entry, so the list still counts as non-empty.
        this.acceptedCountryCodes = new ArrayList<String>(Arrays.asList(countryCodesCSV.split(",")));
    }

    public void updateUserProvidedConsent() {
        if (this.acceptedCountryCodes != null && acceptedCountryCodes.size() > 0 && this.requiresUserConsent()) {
            notifyProvidersOfConsent(getUserConsent());
        }
    }

    public void permanentlyOptOutUser() {
        // Providers hear false before the flag is written; apply writes to disk later, but
        // getUserConsent reads the in-memory preferences at once.
        notifyProvidersOfConsent(false);
        this.preferences.edit().putBoolean(USER_PERMANENTLY_OPTED_OUT, true).apply();
    }

    public boolean getUserConsent() {
        // A stored opt-out overrides defaultConsent until setToDefault clears it.
        if (preferences.getBoolean(USER_PERMANENTLY_OPTED_OUT, false)) {
            return false;
        }
        return this.defaultConsent;
    }

    public void setToDefault() {
        notifyProvidersOfConsent(this.defaultConsent);
        this.preferences.edit().putBoolean(USER_PERMANENTLY_OPTED_OUT, false).apply();
    }

    public boolean isUserAffectedByCCPA() {
        // getCountryCode must not return null here, or the equalsIgnoreCase call throws
        // NullPointerException.
        if (locationDatasource.getCountryCode().equalsIgnoreCase("US")) {
            return true;
        }
        return false;
    }

    public boolean isUserAffectedByGDPR() {
        // Matches only the all-lowercase or all-uppercase form of the location code, so a stored
        // entry like "De" never matches.
        if (acceptedCountryCodes.contains(locationDatasource.getCountryCode().toLowerCase()) || acceptedCountryCodes.contains(locationDatasource.getCountryCode().toUpperCase())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasConsent() {
        return getUserConsent();
    }

    private void notifyProvidersOfConsent(boolean consent) {
        for (Object gdprCompliantProvider : gdprCompliantProviders) {
            KaUserConsent userConsent = (KaUserConsent) gdprCompliantProvider;
            userConsent.updateUserDidProvideConsent(consent);
        }
    }

    private boolean requiresUserConsent() {
        boolean userPermanentOptedOut = preferences.getBoolean(USER_PERMANENTLY_OPTED_OUT, false);
        // The opt-out flag alone also forces notification, so an opted-out user outside the listed
        // regions still has false pushed to providers.
        if (isUserAffectedByGDPR() || isUserAffectedByCCPA() || acceptedCountryCodes.contains("all") || userPermanentOptedOut) {
            return true;
        }
        return false;
    }

    private boolean containsProviderOfSameClass(ArrayList providers, KaUserConsent provider) {
        for (Object storedProvider : providers) {
            // Matches on exact runtime class; a subclass counts as a different class.
            if (((KaUserConsent) storedProvider).getClass().equals(provider.getClass())) {
                return true;
            }
        }
        return false;
    }

    public interface LocationDatasource {
        String getCountryCode();
    }
}
