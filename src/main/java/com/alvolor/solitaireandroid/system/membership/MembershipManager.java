package com.alvolor.solitaireandroid.system.membership;

import android.util.SparseArray;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.gameplay.core.GameFlowListener;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works out the player's membership tier from the games-won count and the "Membership" config
 * table.
 */
public class MembershipManager extends ManagerBase
{
    private static MembershipManager instance;
    private SparseArray tierData;

    private int lastTierOrdinal = 0;

    private MembershipManager()
    {
        loadTiers();
        GamePlayManager.getInstance().addGameFlowListener(new GameFlowListener() {
            @Override
            public void onNewGame() { }

            @Override
            public void onGameStart() { }

            @Override
            public void onGameWin() {
                // Captured before the point is added, so hasTierChanged compares the tier before
                // the win with the tier after it.
                lastTierOrdinal = getCurrentTier().ordinal();
                UserDataManager.getInstance().addMembershipPoint();
                if (hasTierChanged()) {
                    UserDataManager.getInstance().setShowMembershipPopup(true);
                }
            }
        });
    }

    private boolean hasTierChanged() {
        return lastTierOrdinal != getCurrentTier().ordinal();
    }

    private void loadTiers()
    {
        // A fresh array replaces the old one, so tiers removed from the config disappear on
        // reload.
        tierData = new SparseArray();

        // Rows are keyed by pk_tier. A row that fails to parse is skipped, and a repeated id
        // overwrites the earlier row.
        for (JSONObject tableObject : ConfigManager.getInstance().getTable("Membership").values())
        {
            try
            {
                int id = tableObject.getInt("pk_tier");
                MembershipData data = new MembershipData(id, tableObject.getInt("numberOfGames"), (float) tableObject.getDouble("expBonus"));
                tierData.put(id, data);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The null check is repeated inside the synchronized method, so two threads passing the check
     * in getInstance still build only one instance.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            ManagerInstantiateRecorder.startInitialization("MembershipManager");

            instance = new MembershipManager();

            ManagerInstantiateRecorder.finishInitialization("MembershipManager");
        }
    }

    public static MembershipManager getInstance()
    {
        if (instance == null)
        {
            createInstance();
        }

        return instance;
    }

    public MembershipData getCurrentTierData()
    {
        // With no tiers loaded, this returns tier 0 with no game requirement and no bonus.
        if (tierData == null || tierData.size() == 0)
        {
            return new MembershipData(0, 0, 0.0f);
        }

        MembershipData current = null;
        int gamesPlayed = UserDataManager.getInstance().getMembershipPoint();
        int index = 0;

        // Lookups go by key, so tier ids must run 0, 1, 2 … without gaps.
        current = (MembershipData) tierData.get(index);

        // advance while the player has reached the next tier's game count
        while (gamesPlayed >= current.numberOfGames)
        {
            // A threshold of zero or less marks the top tier, and the walk stops there.
            if (current.numberOfGames <= 0)
            {
                break;
            }
            index++;
            // Past the last key, the player stays on the last tier.
            if (index == tierData.size())
            {
                break;
            }

            current = (MembershipData) tierData.get(index);

        }

        return current;
    }

    public float getCurrentExpBonus()
    {
        if (FeatureManager.getInstance().isFeatureEnabled("useMembership"))
            return getCurrentTierData().expBonus + 1;
        else
            return 1.0f;
    }

    /**
     * numberOfGames is the win count needed to move past this tier.
     */
    public static class MembershipData
    {

        private int tier;
        private int numberOfGames;
        private float expBonus;

        public MembershipData(int tier, int numberOfGames, float expBonus)
        {
            this.tier = tier;
            this.numberOfGames = numberOfGames;
            this.expBonus = expBonus;
        }

        public float getExpBonus()
        {
            return this.expBonus;
        }

        public int getId()
        {
            return tier;
        }

        public int getNumberOfGames()
        {
            return numberOfGames;
        }
    }

    public String getCurrentTierDrawableName() {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale, so resource names
        // stay stable.
        return "badge_" + getCurrentTier().toString().toLowerCase(Locale.ENGLISH);
    }

    public String getCurrentTierTextName() {
        return "membership_" + getCurrentTier().toString().toLowerCase(Locale.ENGLISH);
    }

    public String getCurrentTierLevelCompleteDrawableName() {
        return  "tier_" + getCurrentTier().toString().toLowerCase(Locale.ENGLISH) + "_win_l";
    }

    public String getCurrentTierCrownDrawableName() {
        return  "banner_" + getCurrentTier().toString().toLowerCase(Locale.ENGLISH);
    }

    public MembershipTier getCurrentTier()
    {
        return MembershipTier.enumValue(getCurrentTierData().getId());
    }

    public String getCurrentTierName() {

        switch(getCurrentTier()) {
            case Wood:
                return  Application.getInstance().getResources().getString(R.string.membership_wood);
            case Bronze:
                return  Application.getInstance().getResources().getString(R.string.membership_bronze);
            case Silver:
                return  Application.getInstance().getResources().getString(R.string.membership_silver);
            case Gold:
                return  Application.getInstance().getResources().getString(R.string.membership_gold);
            case Diamond:
                return  Application.getInstance().getResources().getString(R.string.membership_diamond);
        }

        // Used when no case above matched.
        return  Application.getInstance().getResources().getString(R.string.membership_wood);
    }

    @Override
    protected void onConfigUpdated()
    {
        loadTiers();
    }
}
