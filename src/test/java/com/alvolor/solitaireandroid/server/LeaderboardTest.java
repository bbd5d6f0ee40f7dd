package com.alvolor.solitaireandroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.ui.activity.LeaderboardActivity;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A won game's score goes to the stand-in (KaLeaderboardManager.uploadRecord on the win), and the leaderboard
 * screen opened from the level-complete popup lists it in its rows, the player's row in the focus colour; its Moves
 * tab lists the game's moves.
 */
@RunWith(AppTestRunner.class)
public class LeaderboardTest {

    private GameServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void wonScoreIsListedWithThePlayersRowMarked() throws Exception {
        server = AppWithServer.startServer();
        MainActivity main = AppWithServer.startApp();
        // Animations off (a player setting): the win flow runs without the card cascade.
        SettingManager.getInstance().setAnimationToggle(false);
        AppWithServer.winKlondike();
        assertTrue(AppWithServer.runUntil(5000, () -> server.paths.contains("/alvolorLeaderboards/addScore.php")));
        int score = GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getScore();
        int moves = GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getMove();

        assertTrue("level complete popup", AppWithServer.runUntil(20000, () -> {
            View button = main.findViewById(R.id.leaderBorderButton);
            return button != null && button.isShown() && button.isEnabled();
        }));
        main.findViewById(R.id.leaderBorderButton).performClick();
        AppWithServer.run(500);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), intent.getComponent().getClassName());
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup().get();

        ListView list = board.findViewById(R.id.leaderBoardListView);
        assertTrue("rows from the stand-in", AppWithServer.runUntil(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        View playerRow = playerRow(list);
        assertEquals(String.valueOf(score), ((TextView) playerRow.findViewById(R.id.playerScore)).getText().toString());
        int focus = board.getResources().getColor(R.color.leaderboardFocus, null);
        assertEquals(focus, ((TextView) playerRow.findViewById(R.id.playerName)).getCurrentTextColor());

        // The Moves tab asks again, which it does only online (the network up, as Android tells the app).
        board.findViewById(R.id.fewestMoveButton).performClick();
        assertTrue("moves rows from the stand-in", AppWithServer.runUntil(5000, list::isShown));
        assertEquals(String.valueOf(moves), ((TextView) playerRow(list).findViewById(R.id.playerScore)).getText().toString());
    }

    private static View playerRow(ListView list) {
        String name = UserDataManager.getInstance().getPlayerName();
        View playerRow = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.playerName)).getText())) playerRow = row;
        }
        assertNotNull("the player's row", playerRow);
        return playerRow;
    }
}
