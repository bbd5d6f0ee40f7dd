package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameApi.LevelUpFormula;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A won game grants experience; enough experience raises the level by ExpFormula, carrying the
 * rest over, and the rank follows PlayerRank.
 */
@RunWith(AppTestRunner.class)
public class ExperienceLevelRankTest {

    @Test
    public void winGrantsExperienceThatLevelsUpAndRanks() {
        SystemTestSupport.launch();
        UserDataManager user = UserDataManager.getInstance();
        assertEquals(1, user.getLevel());
        assertEquals("Novice", user.getRank());

        GamePlayManager.getInstance().getCurrentGamePlayHandler().winGame();
        SystemTestSupport.idle(500);
        int won = user.getTotalExperiencePoint();
        assertTrue(won >= 100);

        int level = user.getLevel();
        int toNext = user.getCurrentLevelExperienceMax() - user.getCurrentExperience();
        assertTrue(toNext > 0);
        user.gainExperience(toNext + LevelUpFormula.getLevelMaxExp(level + 1) + 5);
        assertEquals(level + 2, user.getLevel());
        assertEquals(5, user.getCurrentExperience());

        user.setLevel(10);
        assertEquals("Apprentice", user.getRank());
    }

    @Test
    public void experienceGainStopsAtTheLevelCap() {
        SystemTestSupport.launch();
        UserDataManager user = UserDataManager.getInstance();
        int cap = user.getLevelCap();
        user.setLevel(cap - 1);
        user.gainExperience(LevelUpFormula.getLevelMaxExp(cap - 1) + LevelUpFormula.getLevelMaxExp(cap) + 5);
        int level = user.getLevel();
        user.setLevel(1);
        assertEquals(cap, level);
    }
}
