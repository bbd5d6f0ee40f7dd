package com.alvolor.sharedlibs.kaErrorLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.KaObjectSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaErrorLogTest {

    /** Sets the app's stores up and hands errorLog what the app gives it at start. */
    private static KaErrorLog setUp(KaErrorLog errorLog) {
        Application app = RuntimeEnvironment.getApplication();
        UserDefaults.init(app);
        Udid.init(app);
        EagerPlayerSettings.init(app);
        errorLog.setContext(app);
        errorLog.setSerializer(KaObjectSerializer.getSharedInstance());
        errorLog.setAppPackageName("com.test.app");
        errorLog.setAppVersionName("1.0");
        return errorLog;
    }

    private static long nextRetryInMillis() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void anErrorThatCannotBeSentStaysQueuedOnDiskAndIsRetriedEveryTenSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KaErrorLog errorLog = setUp(KaErrorLog.getSharedInstance());

        errorLog.logError("TestError", "something failed");
        // The log URL is obfuscated, so the request is refused and the failure comes back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errorLog.queuedLogs.size());
        assertTrue(errorLog.sendingLogs.isEmpty());
        assertEquals(10000, nextRetryInMillis());

        Object saved = null;
        for (int i = 0; i < 500 && !(saved instanceof List && ((List<?>) saved).size() == 1); i++) {
            Thread.sleep(10);
            saved = KaObjectSerializer.getSharedInstance().deserialize(app, KaErrorLog.QUEUED_FILENAME);
        }
        assertEquals("TestError", ((java.util.Map<?, ?>) ((List<?>) saved).get(0)).get("error"));

        // The retry fails the same way and schedules the next one; the log stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(1, errorLog.queuedLogs.size());
        assertEquals(10000, nextRetryInMillis());
    }

    @Test
    public void aSecondErrorDoesNotSendTheFirstAgainWhileItWaitsForItsRetry() {
        KaErrorLog errorLog = setUp(new KaErrorLog());

        errorLog.logError("FirstError", "something failed");
        shadowOf(Looper.getMainLooper()).idle();
        errorLog.logError("SecondError", "something else failed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, requestsRefused());

        // One retry for each error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(4, requestsRefused());
    }

    private static int requestsRefused() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KaHttpRequestLoopJ")) {
            if (item.msg.equals("Obfuscated URL not sent")) count++;
        }
        return count;
    }
}
