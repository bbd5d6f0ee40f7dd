// Stand-in for Play Games Services v2: isAuthenticated only reports an earlier sign-in; signIn (the player asked for it) signs the local player in, without any screen.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    private final Context context;

    GamesSignInClient(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(LocalPlayGames.getPlayer(context) != null));
    }

    public Task<AuthenticationResult> signIn() {
        try {
            LocalPlayGames.signIn(context);
            return Tasks.forResult(new AuthenticationResult(true));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
