package com.alvolor.solitaireandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The app's start: core.Application runs onCreate with the bundled config, the launcher MainActivity opens
 * the game screen, and once the first-launch popups (the tutorial, and the game tip if it follows) are closed
 * a Klondike game is dealt: 28 cards on the 7 tableau piles, the last card of each face up.
 */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void startsToDealtKlondikeGame() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.alvolor.solitaireandroid.core.Application);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2000);

        click(activity, R.id.tutorialCloseButton);
        // The game tip may follow the tutorial; its close button sits in whichever button group it shows.
        for (int closeTip : new int[] {R.id.closeButton, R.id.closeButton2}) {
            View button = activity.findViewById(closeTip);
            if (button != null && button.isShown()) click(activity, closeTip);
        }

        GamePlayManager manager = GamePlayManager.getInstance();
        assertSame(activity, manager.getMainActivity());
        GamePlayHandler handler = manager.getCurrentGamePlayHandler();
        assertEquals(GamePlayMode.Klondike, handler.getMode());
        GameTable table = handler.getGameTable();
        assertTrue(table.isHasGame());

        int cards = 0;
        int faceUp = 0;
        for (CardPile pile : table.getPiles(SlotType.Tableau)) {
            for (Card card : pile) {
                cards++;
                if (!table.isCover(card)) faceUp++;
            }
            assertTrue(!table.isCover(pile.lastElement()));
        }
        assertEquals(7, table.getPiles(SlotType.Tableau).size());
        assertEquals(28, cards);
        assertEquals(7, faceUp);
        assertEquals(24, table.getPile(SlotType.Stock).size());

        View gameArea = activity.findViewById(R.id.mainActivity_layout_gamePlay);
        assertNotNull(gameArea);
        assertTrue(gameArea.isShown());
        assertSame(manager.getTableauLayout().getParent(), gameArea);
        assertTrue(manager.getTableauLayout().getChildCount() >= 52);
    }

    private static void click(MainActivity activity, int id) throws Exception {
        View button = activity.findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id) + " on screen", button);
        button.performClick();
        run(1000);
    }

    /** Runs the main looper for the given time, letting background threads post back. */
    private static void run(long millis) throws Exception {
        for (long done = 0; done < millis; done += 16) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(1);
        }
    }
}
