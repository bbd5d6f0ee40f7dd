package com.alvolor.solitaireandroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The config download at start (GameManager → ConfigManager → FlightsService) against the game-server stand-in:
 * a served value replaces the bundled one and ConfigDownloadCompleteEvent fires.
 */
@RunWith(AppTestRunner.class)
public class ConfigDownloadTest {

    private GameServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void downloadedConfigChangesAScoreValue() throws Exception {
        server = AppWithServer.startServer();
        server.setConfig(AppWithServer.bundledConfig().replaceFirst(
                "(\"pk_key\"\\s*:\\s*\"WasteToTableau\"\\s*,\\s*\"value\"\\s*:\\s*)5", "$1" + 17));
        AtomicInteger complete = new AtomicInteger();
        EagerEventDispatcher.addListener(R.string.event_config_download_complete, event -> complete.incrementAndGet());

        AppWithServer.startApp();

        assertTrue(AppWithServer.runUntil(5000, () -> complete.get() > 0));
        assertTrue(server.paths.contains("/alvolorFlights/getData.php"));
        assertEquals(17, ConfigManager.getInstance().getIntConfig("Score", "WasteToTableau", "value"));
    }
}
