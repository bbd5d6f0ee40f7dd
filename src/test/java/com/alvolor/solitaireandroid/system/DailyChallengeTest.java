package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Winning today's daily challenge records the day (crown state, ribbon, month count) once; the
 * month's win count moves the trophy tiers and the bonus experience.
 */
@RunWith(AppTestRunner.class)
public class DailyChallengeTest {

    @Test
    public void winningTodaysChallengeRecordsItOnce() throws Exception {
        SystemTestSupport.launch();
        DailyChallengeManager challenge = DailyChallengeManager.getInstance();
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DATE);
        challenge.setSelectedMonth(now.get(Calendar.MONTH) + 1);
        challenge.setSelectedIndexDate(today);
        challenge.updatePlayingDate(true);
        challenge.setDuringDailyChallenge(true);
        assertTrue(challenge.isPlayingDailyChallenge());
        assertFalse(challenge.isDatePlayed(today));

        challenge.completeDailyChallenge();
        assertTrue(challenge.isDatePlayed(today));
        assertEquals(DailyChallengeManager.PLAY_STATE_NICER, challenge.getPlayState(today));
        assertEquals(1, challenge.getWinCount());
        assertEquals(1, challenge.getRibbonAmount());
        assertFalse(challenge.isDuringDailyChallenge());

        // Replaying the finished day changes nothing.
        challenge.setDuringDailyChallenge(true);
        challenge.completeDailyChallenge();
        assertEquals(1, challenge.getWinCount());

        // Trophy tiers at month length - 20, - 10 and the whole month (GameConfig bonus 100,200,300).
        int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            challenge.setSelectedIndexDate(day);
            challenge.updatePlayingDate(true);
            challenge.setDuringDailyChallenge(true);
            challenge.completeDailyChallenge();
            int wins = challenge.getWinCount();
            if (wins == days - 20) {
                assertEquals(1, challenge.getTrophyBronze());
                assertEquals(100, challenge.getBonusExp());
            } else if (wins == days - 10) {
                assertEquals(0, challenge.getTrophyBronze());
                assertEquals(1, challenge.getTrophySilver());
            }
        }
        assertEquals(days, challenge.getWinCount());
        assertEquals(1, challenge.getTrophyGold());
        assertEquals(0, challenge.getTrophySilver());
        assertEquals(300, challenge.getBonusExp());

        // The played days and the month's trophy survive a restart.
        SystemTestSupport.restart(SaveDataManager.class, DailyChallengeManager.class);
        challenge = DailyChallengeManager.getInstance();
        challenge.setSelectedMonth(now.get(Calendar.MONTH) + 1);
        assertTrue(challenge.isDatePlayed(today));
        assertEquals(days, challenge.getRibbonAmount());
        assertEquals(1, challenge.getTrophyGold());

        // A resumed challenge of a month of another length (February; in February, January) moves
        // that month's own trophy.
        int month = now.get(Calendar.MONTH) == Calendar.FEBRUARY ? 1 : 2;
        challenge.resumePlayingDailyChallenge(1, month);
        int monthDays = new GregorianCalendar(challenge.getPlayingYear(), month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= monthDays; day++) {
            challenge.resumePlayingDailyChallenge(day, month);
            challenge.completeDailyChallenge();
        }
        assertEquals(monthDays, challenge.getWinCount());
        assertEquals(0, challenge.getTrophySilver());
        assertEquals(2, challenge.getTrophyGold());
    }
}
