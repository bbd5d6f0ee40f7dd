// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here): only the members the app calls.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        LocalPlayGames.dir(context);
    }
}
