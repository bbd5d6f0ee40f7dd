package com.alvolor.solitaireandroid.consent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.alvolor.androidsharedlibs.kaconsent.ConsentManagerStrategy;
import com.alvolor.androidsharedlibs.kaconsent.KaConsentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/**
 * Whether the stored consent strings grant the consent vendor: as an IAB vendor
 * (IABTCF_VendorConsents) or in the Additional Consent list (IABTCF_AddtlConsent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediationConsentDecisionTest {

    @Test
    public void aVendorIsConsentedByItsTcfBitOrByTheAdditionalConsentList() {
        Context context = RuntimeEnvironment.getApplication();
        KaConsentManager consentManager = new KaConsentManager(context, defaults(KaConsentManager.KaConsentManagerListener.class),
                defaults(ConsentManagerStrategy.class));
        MediationConsentHelper helper = new MediationConsentHelper(consentManager) {
            @Override
            public void initConsentStatus() {
            }

            @Override
            public void updateConsentStatus(boolean consentStatus) {
            }
        };

        assertFalse(helper.getConsentStatus(context, 3));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABTCF_VendorConsents", "0010")
                .putString("IABTCF_AddtlConsent", "2~7.12.35")
                .commit();
        assertTrue(helper.getConsentStatus(context, 3));
        assertFalse(helper.getConsentStatus(context, 4));
        assertFalse(helper.getConsentStatus(context, 0));
        assertTrue(helper.getConsentStatus(context, 12));
        assertFalse(helper.getConsentStatus(context, 5));
    }

    /** An implementation answering false, 0 or null to everything. */
    @SuppressWarnings("unchecked")
    private static <T> T defaults(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == boolean.class) {
                return false;
            }
            if (r == int.class) {
                return 0;
            }
            return null;
        });
    }
}
