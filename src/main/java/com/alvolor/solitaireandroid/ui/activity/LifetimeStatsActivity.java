package com.alvolor.solitaireandroid.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;
import com.alvolor.solitaireandroid.ui.fragment.LifetimeStatsFragment;
import com.alvolor.solitaireandroid.ui.fragment.ResetPopupFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Lifetime records, one LifetimeStatsFragment page per enabled game mode (config table GameMode).
 * Reset opens ResetPopupFragment; UserDataManager.reset() then sends ResetStatsEvent and the
 * pages are read again.
 */
public class LifetimeStatsActivity extends SolitaireBaseActivity implements EventListener {

    private final List<LifetimeStatsFragment> statsPages = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.ui_activity_lifetime_stats);

        LinearLayout statsList = findViewById(R.id.uiLifetimeStatsList);
        for (GamePlayMode mode : getEnabledModes()) {
            LifetimeStatsFragment page = new LifetimeStatsFragment(this, mode);
            statsPages.add(page);
            statsList.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        findViewById(R.id.uiLifetimeStatsReset).setOnClickListener(v -> {
            SoundManager.playPopup();
            SolitaireBaseFragment resetPopup = new ResetPopupFragment().setHasOverlay(true);
            TransitionManager.getInstance().fragmentTransition(this, this, R.id.popup_frame, resetPopup, true, true);
        });
        findViewById(R.id.uiLifetimeStatsClose).setOnClickListener(v -> {
            SoundManager.playPopup();
            finish();
        });

        EagerEventDispatcher.addListener(R.string.event_reset, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EagerEventDispatcher.removeListener(R.string.event_reset, this);
    }

    /**
     * Modes whose GameMode row has enable 1, in pk_id order (pk_id is the mode's value).
     */
    private List<GamePlayMode> getEnabledModes() {
        TreeMap<Integer, GamePlayMode> modes = new TreeMap<>();
        HashMap<String, JSONObject> gameModes = ConfigManager.getInstance().getTable("GameMode");
        if (gameModes != null) {
            for (JSONObject gameMode : gameModes.values()) {
                try {
                    if (gameMode.getInt("enable") == 1) {
                        int id = gameMode.getInt("pk_id");
                        modes.put(id, GamePlayMode.enumValue(id));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return new Vector<>(modes.values());
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getId() == R.string.event_reset) {
            runOnUiThread(() -> {
                for (LifetimeStatsFragment page : statsPages) {
                    page.resetTextViews();
                }
            });
        }
    }

    @Override
    public ViewGroup getBaseLayout() {
        return findViewById(R.id.uiLifetimeStatsBase);
    }

    @Override
    protected String getScreenName() {
        return "LifetimeStatsScreen";
    }
}
