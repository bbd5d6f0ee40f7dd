package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.solitaireandroid.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.TimeUnit;

/**
 * Tips follow GameConfig.tipSequence ("1,2,3,4"), one every tipInterval (1) days: the first is due
 * at once, the next one day later, and none after the sequence ends.
 */
@RunWith(AppTestRunner.class)
public class TipsTest {

    /** The app is started again once the stored due date has passed. */
    private static void restartLater() throws Exception {
        long due = UserDefaults.getLong("NextTipDate", 0);
        assertTrue(due > System.currentTimeMillis() + TimeUnit.HOURS.toMillis(23));
        UserDefaults.putLong("NextTipDate", due - TimeUnit.DAYS.toMillis(1) - 1000);
        UserDefaults.synchronize();
        SystemTestSupport.restart(TipsManager.class);
    }

    @Test
    public void tipsComeInSequenceOnePerInterval() throws Exception {
        SystemTestSupport.launch();
        assertTrue(TipsManager.getInstance().isShow());
        assertEquals("1", TipsManager.getInstance().getTipId());

        // Started again the same day: no tip.
        SystemTestSupport.restart(TipsManager.class);
        assertFalse(TipsManager.getInstance().isShow());
        assertEquals("", TipsManager.getInstance().getTipId());

        for (String expected : new String[]{"2", "3", "4"}) {
            restartLater();
            assertEquals(expected, TipsManager.getInstance().getTipId());
        }
        restartLater();
        assertFalse(TipsManager.getInstance().isShow());
    }
}
