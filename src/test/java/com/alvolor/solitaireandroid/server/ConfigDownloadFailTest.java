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
 * with the stand-in down, ConfigDownloadFailedEvent fires and the bundled value stays.
 */
@RunWith(AppTestRunner.class)
public class ConfigDownloadFailTest {

    private GameServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void serverDownKeepsTheBundledConfig() throws Exception {
        server = AppWithServer.startServer();
        server.stop();
        AtomicInteger failed = new AtomicInteger();
        AtomicInteger complete = new AtomicInteger();
        EagerEventDispatcher.addListener(R.string.event_config_download_failed, event -> failed.incrementAndGet());
        EagerEventDispatcher.addListener(R.string.event_config_download_complete, event -> complete.incrementAndGet());

        AppWithServer.startApp();

        assertTrue(AppWithServer.runUntil(5000, () -> failed.get() > 0));
        assertEquals(0, complete.get());
        assertEquals(5, ConfigManager.getInstance().getIntConfig("Score", "WasteToTableau", "value"));
    }
}
