// Stand-in for Play Games Services v2: fails while nobody has signed in.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final Context context;

    PlayersClient(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public Task<Player> getCurrentPlayer() {
        Player player = LocalPlayGames.getPlayer(context);
        if (player == null) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        return Tasks.forResult(player);
    }
}
