package com.alvolor.solitaireandroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibs.core.EagerServerTimeHandler;
import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.standin.gameserver.GameServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The server time the app starts with (SmurfApplication → EagerServerTimeHandler) comes from the stand-in: its
 * clock runs a day behind this machine's, and the app's current time follows the server's; once known, a resume
 * does not ask again.
 */
@RunWith(AppTestRunner.class)
public class ServerTimeTest {

    private static GameServer server;

    /** Before the Application is created: the app's start-up requests go to the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer().start();
        server.setClockOffset(-86400);
        System.setProperty(HttpRequest.SERVER_PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpRequest.SERVER_PROPERTY);
        server.stop();
    }

    private static long timeRequests() {
        return server.paths.stream().filter("/alvolorPlatform/getServersideTimestamp.php"::equals).count();
    }

    @Test
    public void serverTimeIsTheStandInsClock() throws Exception {
        AppWithServer.startApp();
        assertTrue(AppWithServer.runUntil(5000, () -> EagerServerTimeHandler.currentTime() > 0));
        long now = EagerServerTimeHandler.currentTime();
        long serverClock = System.currentTimeMillis() / 1000 - 86400;
        // The app's clock runs on from the fetch with the test's (simulated) uptime, so it may lag a little.
        assertTrue("server time " + now, Math.abs(now - serverClock) < 600);
        assertTrue(server.paths.contains("/alvolorPlatform/getServersideTimestamp.php"));

        // A resume with the time known asks the server nothing.
        long asked = timeRequests();
        EagerServerTimeHandler.onResume();
        AppWithServer.run(500);
        assertEquals(asked, timeRequests());
    }
}
