package com.alvolor.sharedlibs.kahttploopjrequestlimiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alvolor.sharedlibs.networking.LocalServer;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestLimiterPathsTest {

    private static void postTwice(KaHttpLoopJRequestLimiter limiter, List<String> done) {
        for (String tag : new String[] {"first", "second"}) {
            HashMap<String, String> params = new HashMap<>();
            params.put("name", tag);
            limiter.post("https://www.example.com/log.php", false, params, tag,
                (KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler) (success, code, body, t) ->
                    done.add(success + " " + code + " " + body + " " + t));
        }
    }

    @Test
    public void requestsGoDirectWithoutConfigAndThroughTheOneThreadPoolWithIt() throws Exception {
        LocalServer server = new LocalServer("status=ok");
        try {
            List<String> direct = new CopyOnWriteArrayList<>();
            KaHttpLoopJRequestLimiter uncapped = new KaHttpLoopJRequestLimiter();
            assertNull(uncapped.getActiveExecutor());
            postTwice(uncapped, direct);
            LocalServer.waitFor(() -> direct.size() == 2);
            assertEquals(2, direct.size());
            assertEquals(true, direct.contains("true 200 status=ok first") && direct.contains("true 200 status=ok second"));

            KaHttpLoopJRequestLimiter capped = new KaHttpLoopJRequestLimiter();
            capped.init(new RequestLimiterDataSource() {
                { isEnabled = true; currentCapBehavior = CapBehavior.FIXED; fixedThreadAmount = 1; }
                @Override public void onConfigUpdate() { }
                @Override public void onConfigUpdate(JSONObject parameters) { }
            }, 2048);
            assertNotNull(capped.getActiveExecutor());
            List<String> queued = new CopyOnWriteArrayList<>();
            postTwice(capped, queued);
            LocalServer.waitFor(() -> queued.size() == 2);
            assertEquals(2, queued.size());
            assertEquals(true, queued.contains("true 200 status=ok first") && queued.contains("true 200 status=ok second"));
            assertEquals(4, server.paths.size());
            assertEquals("/log.php", server.paths.get(3));
            capped.shutdownExecutor(capped.executor);
        } finally {
            KaHttpRequestLoopJ.setExecutor(null);
            server.stop();
        }
    }
}
