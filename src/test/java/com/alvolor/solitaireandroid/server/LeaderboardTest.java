package com.alvolor.solitaireandroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvolor.sharedlibs.service.QueryItem;
import com.alvolor.sharedlibs.utils.HashedQueryItemsBuilder;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.KaService.KaLeaderboard.KaLeaderboardManager;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A won game's score goes to the stand-in (KaLeaderboardManager.uploadRecord on the win), and the leaderboard
 * screen opened from the level-complete popup lists it in its rows, the player's row in the focus colour, and its
 * header shows the player's rank with another player below; its Moves tab lists the game's moves.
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
        // Another player below on the same board: the header still shows the player's rank.
        addScore("other-player", score - 1);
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
        TextView rank = board.findViewById(R.id.playerRank);
        assertTrue(rank.isShown());
        assertEquals("1.", rank.getText().toString());

        // The Moves tab asks again, which it does only online (the network up, as Android tells the app).
        board.findViewById(R.id.fewestMoveButton).performClick();
        assertTrue("moves rows from the stand-in", AppWithServer.runUntil(5000, list::isShown));
        assertEquals(String.valueOf(moves), ((TextView) playerRow(list).findViewById(R.id.playerScore)).getText().toString());
    }

    /** Another player's score on the player's Klondike score board, signed by the app's own signer. */
    private void addScore(String uid, long score) throws Exception {
        String stage = String.valueOf(KaLeaderboardManager.convertStageNumberWithChallenge(GamePlayMode.Klondike, -1, KaLeaderboardManager.LeaderboardType.Score));
        Map<String, String> form = new HashMap<>(server.forms.stream().filter(f -> f.containsKey("score") && stage.equals(f.get("stageNum"))).findFirst().get());
        form.remove("hash");
        form.put("uid", uid);
        form.put("tag", uid);
        form.put("name", "Other");
        form.put("score", String.valueOf(score));
        HashedQueryItemsBuilder signed = new HashedQueryItemsBuilder();
        form.forEach(signed::add);
        StringBuilder body = new StringBuilder();
        for (QueryItem field : signed.build("uid")) {
            body.append('&').append(field.name).append('=').append(URLEncoder.encode(field.value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/alvolorLeaderboards/addScore.php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.substring(1).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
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
