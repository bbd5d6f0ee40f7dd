package com.alvolor.sharedlibs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.networking.LocalServer;
import com.alvolor.sharedlibs.utils.TimeUtil;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerTimeFetchTest {

    @Test
    public void serverTimeIsFetchedOnceAndGivesServerSeconds() throws Exception {
        GameServer server = new GameServer().start();
        server.setClockOffset(-86400);
        HttpRequest.setServer(server.getUrl());
        try {
            TimeUtil.init();
            assertEquals(-1, EagerServerTimeHandler.currentTime());
            EagerServerTimeHandler.init();
            LocalServer.waitFor(() -> EagerServerTimeHandler.currentTime() > 0);

            assertEquals("/alvolorPlatform/getServersideTimestamp.php", server.paths.get(0));
            assertEquals("unix", server.forms.get(0).get("format"));
            long now = EagerServerTimeHandler.currentTime();
            // The stand-in's clock runs a day behind this machine's: the time is the server's.
            long serverClock = System.currentTimeMillis() / 1000 - 86400;
            assertTrue("server time " + now, now > serverClock - 30 && now <= serverClock + 1);
            assertTrue(Math.abs(EagerServerTimeHandler.currentDate().getTime() / 1000 - now) <= 1);

            // A resume with the time known asks the server nothing.
            EagerServerTimeHandler.onResume();
            Thread.sleep(200);
            LocalServer.waitFor(() -> true);
            assertEquals(1, server.paths.size());
        } finally {
            HttpRequest.setServer(null);
            server.stop();
        }
    }
}
