package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alvolor.androidsharedlibs.kaconsent.ConsentManagerStrategy;
import com.alvolor.androidsharedlibs.kaconsent.KaConsentManager;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.solitaireandroid.consent.ConsentManagerWrapper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import com.google.android.ump.ConsentInformation;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static com.alvolor.solitaireandroid.ads.GameScreen.handler;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Consent at start: with the CMP on, in a consent country, the game screen gathers consent, no form is
 * required, the game starts.
 */
@RunWith(AppTestRunner.class)
public class ConsentStartTest {

    @Test
    public void atStartConsentIsGatheredWithoutAFormAndTheGameStarts() throws Exception {
        askConsentInFrance();

        GameScreen.open();
        assertTrue(ConsentManagerWrapper.isCountryInUMPConsentGEOList());
        assertTrue(consentLog(), consentLog().indexOf("SolitaireInitializationHelper: consentGatheringComplete()") >= 0);
        assertFalse(ConsentManagerWrapper.canShowPrivacyOptionsForm());
        assertTrue(handler().getGameTable().isHasGame());
    }

    /**
     * The consent request goes unanswered (no network): each gathering with a timeout hears its timeout, also the one
     * asked again after an earlier request timed out.
     */
    @Test
    public void aConsentRequestAskedAgainAfterATimeoutTimesOutAgain() throws Exception {
        AtomicInteger timeouts = new AtomicInteger();
        KaConsentManager.KaConsentManagerListener listener = (KaConsentManager.KaConsentManagerListener) Proxy.newProxyInstance(
                KaConsentManager.KaConsentManagerListener.class.getClassLoader(), new Class<?>[]{KaConsentManager.KaConsentManagerListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onConsentRequestTimeout")) {
                        timeouts.incrementAndGet();
                    }
                    return null;
                });
        ConsentManagerStrategy strategy = (ConsentManagerStrategy) Proxy.newProxyInstance(ConsentManagerStrategy.class.getClassLoader(),
                new Class<?>[]{ConsentManagerStrategy.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        KaConsentManager consentManager = new KaConsentManager(RuntimeEnvironment.getApplication(), listener, strategy);
        Field consentInformation = KaConsentManager.class.getDeclaredField("consentInformation");
        consentInformation.setAccessible(true);
        consentInformation.set(consentManager, Proxy.newProxyInstance(ConsentInformation.class.getClassLoader(),
                new Class<?>[]{ConsentInformation.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        consentManager.gatherConsent(activity, "start", 5);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, timeouts.get());

        consentManager.gatherConsent(activity, "start", 5);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, timeouts.get());
    }

    /**
     * A config with the CMP on and the UMP form asked for at launch in France (the shipped config has both off),
     * read as Application.onCreate reads it; a player in France, known from an earlier session's cached country
     * code.
     */
    static void askConsentInFrance() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        config.getJsonEntry("enableFeatures", "enableCMP").put("value", 1);
        config.getJsonEntry("cmpConfig", "umpShowOnLaunch").put("value", 1);
        config.getJsonEntry("cmpConfig", "umpConsentGEOs").put("value", "fr");
        config.initializeCMPConfig();
        ConsentManagerWrapper.setConfig(config.getCmpConfig());
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("KaLocationManager_pref", 0).edit().putString("locationCountryCode", "fr").commit();
        KaLocationManager.getInstance().fetchCountryCode(app, "", "");
    }

    /** The consent lines of the device log, one a line. */
    static String consentLog() {
        StringBuilder consentLog = new StringBuilder();
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            if (log.tag.contains("Consent") || log.tag.contains("SolitaireInitialization")) {
                consentLog.append(log.tag).append(": ").append(log.msg).append('\n');
            }
        }
        return consentLog.toString();
    }
}
