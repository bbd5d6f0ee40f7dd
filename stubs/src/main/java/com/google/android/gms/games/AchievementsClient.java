// Stand-in for Play Games Services v2: unlocked achievements and incremented steps of the signed-in local player are kept in the app's files (playgames/achievements.json); there is no achievements screen.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class AchievementsClient {

    private static final String TAG = "AchievementsClient";

    private final Context context;

    AchievementsClient(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public void unlock(String id) {
        update(id, 0, true);
    }

    public void increment(String id, int numSteps) {
        update(id, numSteps, false);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forException(new UnsupportedOperationException("No achievements screen in the Play Games stand-in"));
    }

    /**
     * Each entry: {"unlocked": boolean, "steps": int}.
     */
    private void update(String id, int steps, boolean unlock) {
        synchronized (LocalPlayGames.class) {
            if (id == null || LocalPlayGames.getPlayer(context) == null) {
                return;
            }
            File file = new File(LocalPlayGames.dir(context), "achievements.json");
            try {
                JSONObject all = LocalPlayGames.readJson(file);
                if (all == null) {
                    all = new JSONObject();
                }
                JSONObject achievement = all.optJSONObject(id);
                if (achievement == null) {
                    achievement = new JSONObject();
                    all.put(id, achievement);
                }
                achievement.put("steps", achievement.optInt("steps") + steps);
                if (unlock) {
                    achievement.put("unlocked", true);
                } else if (!achievement.has("unlocked")) {
                    achievement.put("unlocked", false);
                }
                LocalPlayGames.writeBytes(file, all.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.w(TAG, "Cannot record achievement " + id, e);
            }
        }
    }
}
