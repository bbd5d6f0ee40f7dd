/*
 * Builds a short log label for an Android view: its resource entry name plus "@" and hash code,
 * "no_id@" plus hash code when no name resolves, or "null_view" for null.
 */
package com.alvolor.solitaireandroid.ads.googleadmob.helpers;

import android.content.res.Resources;
import android.view.View;

public class AdMobUtils {
    
    public static String getLogStringForView(View view) {
        if(view == null) {
            return "null_view";
        }

        String viewId = null;
        try {
            if (view.getId() != View.NO_ID) {
                // An id with no resource entry throws NotFoundException, caught below, leaving
                // viewId null.
                viewId = view.getResources().getResourceEntryName(view.getId());
            }
        }
        catch (Resources.NotFoundException exc) {
            // See "Resources.getResourceEntryName" documentation, "If the given ID is illegal"
        }
        if(viewId != null) {
            return viewId + "@" + view.hashCode();
        }
        return "no_id@" + view.hashCode();
    }
}
