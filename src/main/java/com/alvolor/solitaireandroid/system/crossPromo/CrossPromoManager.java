package com.alvolor.solitaireandroid.system.crossPromo;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvolor.solitaireandroid.flightTableStruct.ConfigTables;
import com.alvolor.solitaireandroid.flightTableStruct.TableCrossPromo;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Cross promotions from the CrossPromo config table, shown one at a time in turn. The index of the
 * promotion to show next is kept in the app's preferences.
 */
public class CrossPromoManager {
    private static final String PREFS_NAME = "com.alvolor.solitaireandroid.crossPromo";
    private static final String KEY_INDEX = "crossPromoIndex";

    private static CrossPromoManager instance;

    public int numberOfCrossPromo = 0;

    private final List<CrossPromoItem> crossPromos = new ArrayList<>();

    public static class CrossPromoItem {
        private final String clickUrl;
        private final String videoUrl;
        private final String title;
        private final int priority;

        CrossPromoItem(JSONObject row) {
            clickUrl = row.optString(TableCrossPromo.CLICK_URL);
            videoUrl = row.optString(TableCrossPromo.VIDEO_URL);
            title = row.optString(TableCrossPromo.TITLE);
            priority = row.optInt(TableCrossPromo.PRIORITY);
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getTitle() {
            return title;
        }
    }

    private CrossPromoManager() {
        FetchTableFromConfig();
    }

    public static synchronized CrossPromoManager getInstance() {
        if (instance == null) {
            instance = new CrossPromoManager();
        }
        return instance;
    }

    /**
     * Reloads the promotions, highest priority first. An absent table gives none.
     */
    public void FetchTableFromConfig() {
        crossPromos.clear();
        HashMap<String, JSONObject> table = ConfigManager.getInstance().getTable(ConfigTables.CROSS_PROMO);
        if (table != null) {
            for (JSONObject row : table.values()) {
                crossPromos.add(new CrossPromoItem(row));
            }
        }
        Collections.sort(crossPromos, new Comparator<CrossPromoItem>() {
            @Override
            public int compare(CrossPromoItem a, CrossPromoItem b) {
                return Integer.compare(b.priority, a.priority);
            }
        });
        numberOfCrossPromo = crossPromos.size();
    }

    public CrossPromoItem getCrossPromoForIndex(int index) {
        return crossPromos.get(index);
    }

    public int getCrossPromoIndex(Context context) {
        if (numberOfCrossPromo == 0) {
            return 0;
        }
        return getPreferences(context).getInt(KEY_INDEX, 0) % numberOfCrossPromo;
    }

    public void incrementCrossPromoIndex(Context context) {
        if (numberOfCrossPromo == 0) {
            return;
        }
        int next = (getCrossPromoIndex(context) + 1) % numberOfCrossPromo;
        getPreferences(context).edit().putInt(KEY_INDEX, next).apply();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
