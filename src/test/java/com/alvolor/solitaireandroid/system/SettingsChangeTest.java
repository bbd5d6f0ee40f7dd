package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeCustomizeSetting;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderCustomizeSetting;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings changes reach their listeners, take effect, and are read back after a restart.
 */
@RunWith(AppTestRunner.class)
public class SettingsChangeTest {

    @Test
    public void changedSettingsNotifyAndSurviveARestart() throws Exception {
        SystemTestSupport.launch();
        SettingManager settings = SettingManager.getInstance();
        List<SettingManager.SettingOption> heard = new ArrayList<>();
        settings.addOnSettingChangeListener(heard::add, SettingManager.SettingOption.DrawNumber);

        settings.setDraw(KlondikeCustomizeSetting.DrawNumberOption.Three);
        settings.setSpiderSuit(SpiderCustomizeSetting.SpiderNumberOfSuit.Four);
        settings.setSound(false);
        settings.setHandedness(false);
        settings.setAutoComplete(SettingManager.AutoCompleteOption.Always);
        assertEquals(1, heard.size());
        assertEquals(3, settings.getDrawCardCount());

        SystemTestSupport.restart(SettingManager.class);
        settings = SettingManager.getInstance();
        assertEquals(KlondikeCustomizeSetting.DrawNumberOption.Three, settings.getDrawNumberOption());
        assertEquals(SpiderCustomizeSetting.SpiderNumberOfSuit.Four, settings.getSpiderSuitOption());
        assertFalse(settings.getSound());
        assertFalse(settings.getHandedness());
        assertEquals(SettingManager.AutoCompleteOption.Always, settings.getAutoCompleteOption());
    }
}
