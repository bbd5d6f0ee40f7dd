package com.alvolor.sharedlibs.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a store page in the Play Store app, or in the browser when no app handles market:// links.
 */
public final class PlayStoreUtil {

    private PlayStoreUtil() {
    }

    public static void launchPlayStore(Activity activity, String marketUrl, String fallbackUrl) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
            } catch (ActivityNotFoundException e2) {
                Log.e("PlayStoreUtil", "No activity can open " + fallbackUrl);
            }
        }
    }
}
