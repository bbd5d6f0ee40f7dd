package com.alvolor.sharedlibs.crashlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.KaObjectSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaCrashLoggerTest {

    @Test
    public void anUncaughtCrashIsQueuedOnDiskAndKeptWhenSendingFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserDefaults.init(app);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] forwarded = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> forwarded[0] = throwable);
        try {
            KaCrashLogger logger = KaCrashLogger.getSharedInstance();
            logger.setContext(app);
            logger.setSerializer(KaObjectSerializer.getSharedInstance());
            logger.setAppPackageName("com.test.app");
            logger.setAppVersionName("1.0");
            logger.setDeviceId("device-1");

            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, forwarded[0]);

            // The crash-log URL is obfuscated: every send fails and is retried five times.
            logger.sendQueuedLogs();
            for (int i = 0; i < 7; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
            }
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

            List<?> queued = (List<?>) KaObjectSerializer.getSharedInstance().deserialize(app, "kaCrashLogQueued.sav");
            assertEquals(1, queued.size());
            String report = (String) ((Map<?, ?>) queued.get(0)).get("crashLog");
            assertTrue(report.contains("reason = java.lang.IllegalStateException: boom;"));
            assertTrue(report.contains("uid = device-1;"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
