package com.alvolor.solitaireandroid.KaService.KaVote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.networking.LocalServer;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaVoteGetServiceTest {

    @Test
    public void readsVotesUnderTheKeyTheyAreAddedUnder() throws Exception {
        GameServer server = new GameServer().start();
        HttpRequest.setServer(server.getUrl());
        KaPlatformUser player = KaPlatformUser.getLocalPlayer();
        String kaUserId = player.kaUserId;
        String authToken = player.authToken;
        try {
            player.kaUserId = "user-1";
            player.authToken = "token-1";
            new KaVoteAddService().executeOnBackground();
            LocalServer.waitFor(() -> server.forms.size() == 1);
            new KaVoteGetService().execute();
            LocalServer.waitFor(() -> server.forms.size() == 2);

            assertEquals("/alvolorVotes2/getAllVotesByKey.php", server.paths.get(1));
            assertNotNull(server.forms.get(0).get("keyName"));
            assertEquals(server.forms.get(0).get("keyName"), server.forms.get(1).get("keyName"));
        } finally {
            player.kaUserId = kaUserId;
            player.authToken = authToken;
            HttpRequest.setServer(null);
            server.stop();
        }
    }
}
