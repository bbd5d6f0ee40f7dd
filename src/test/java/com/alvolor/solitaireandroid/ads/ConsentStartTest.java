package com.alvolor.solitaireandroid.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.solitaireandroid.consent.ConsentManagerWrapper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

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
