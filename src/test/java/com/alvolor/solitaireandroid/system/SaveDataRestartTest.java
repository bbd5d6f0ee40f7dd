package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Player data written by SaveDataManager lands in save/p.json and is read back after a restart.
 */
@RunWith(AppTestRunner.class)
public class SaveDataRestartTest {

    @Test
    public void savedValuesSurviveARestart() throws Exception {
        SaveDataManager save = SaveDataManager.getInstance();
        assertFalse(save.hasLastSaveData());
        save.saveInt("level", 7);
        save.saveBoolean("rateMeRated", true);
        save.saveString("playerName", "Ada");
        save.saveLong("lastGoogleLogin", 1234567890123L);
        save.saveFloat("winRate", 0.25f);

        SystemTestSupport.restart(SaveDataManager.class);
        save = SaveDataManager.getInstance();
        assertTrue(save.hasLastSaveData());
        assertEquals(7, save.loadInt("level", 1));
        assertTrue(save.loadBoolean("rateMeRated", false));
        assertEquals("Ada", save.loadString("playerName", ""));
        assertEquals(1234567890123L, save.loadLong("lastGoogleLogin", 0));
        assertEquals(0.25f, save.loadFloat("winRate", 0), 0f);
        assertEquals(7, UserDataManager.getInstance().getLevel());
    }
}
