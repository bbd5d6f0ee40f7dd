/*
 * Serves fixed pre-made card decks from the "PreMadeDeck" config table. init parses each entry's
 * comma-separated deck into a list of integers and indexes it by id in both directions. When the
 * entry has an order, init also files the deck under its game mode in a list sorted by that order.
 * A persisted per-mode index, stored under "PreMadeIndex" plus the mode's value, tracks progress:
 * getNextDeck advances and saves it, and getCurrentDeck reads it. The tables are built once,
 * because onConfigUpdated only calls the empty reset.
 */
package com.alvolor.solitaireandroid.system;

import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class PreMadeManager extends ManagerBase {
    private static PreMadeManager instance;
    private static String indexKeyPrefix = "PreMadeIndex";
    /**
     * Maps each GamePlayMode to a Vector of Pair(deck, order), kept sorted by order.
     */
    private HashMap decksByMode;
    /**
     * Maps a deck to its id. Vector equality compares contents, so identical decks resolve to
     * whichever id was stored last.
     */
    private HashMap deckIds;

    /**
     * Maps a config id to its deck.
     */
    private SparseArray decksById;

    private PreMadeManager() {
        super();
        decksByMode = new HashMap();
        deckIds = new HashMap();
        decksById = new SparseArray();
    }

    @Override
    protected void onConfigUpdated() {
        reset();
    }

    private void reset() {
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("PreMadeManager");
            instance = new PreMadeManager();
            // init runs inside the synchronized block, so no caller sees an instance before its
            // tables are filled.
            instance.init();
            ManagerInstantiateRecorder.finishInitialization("PreMadeManager");
        }
    }

    public static PreMadeManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private void init() {

        reset();
        decksByMode.clear();

        // Every mode gets an empty list first, so decksByMode.get(mode) is never null in the
        // accessors below.
        for (GamePlayMode mode : GamePlayMode.values()) {
            decksByMode.put(mode, new Vector());
        }

        HashMap<String, JSONObject> decksMap = ConfigManager.getInstance().getTable("PreMadeDeck");
        if (decksMap == null) {
            return;
        }

        for (String keyString : decksMap.keySet()) {
            int deckId = Integer.parseInt(keyString);
            JSONObject obj = decksMap.get(keyString);
            if (obj == null) {
                continue;
            }

            String deckStr = null;
            try {
                deckStr = obj.getString("deck");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (deckStr == null) {
                continue;
            }

            // For example, "3,\t17,52" becomes [3, 17, 52] after the tabs are removed.
            String[] deckStrArray = deckStr.split(",");
            Vector<Integer> currentDeck = new Vector();

            for (String s : deckStrArray) {
                currentDeck.add(Integer.parseInt(s.replaceAll("\t", "")));
            }

            // If either order or game_mode is missing, both fall back to defaults. The deck is
            // then indexed by id but left out of every mode's ordered list.
            int orderNum = -1;
            GamePlayMode mode = GamePlayMode.Klondike;
            try {
                orderNum = obj.getInt("order");
                mode = GamePlayMode.enumValue(obj.getInt("game_mode"));
            } catch (JSONException e) {
                e.printStackTrace();
                mode = GamePlayMode.Klondike;
                orderNum = -1;
            }

            deckIds.put(currentDeck, deckId);
            decksById.put(deckId, currentDeck);

            // Only decks with an order of zero or more join the mode's ordered list.
            if (orderNum > -1) {
                ((Vector)decksByMode.get(mode)).add(new Pair(currentDeck, orderNum));

            }

            // Re-sorts every mode's list by ascending order after each entry. Collections.sort is
            // stable, so decks with equal order keep their insertion order.
            for (Vector vector : (Collection<Vector>)decksByMode.values()) {
                Collections.sort(vector, (pair1, pair2) -> {
                    if ((int)((Pair)pair1).second > (int)((Pair)pair2).second) {
                        return 1;
                    } else if ((int)((Pair)pair1).second < (int)((Pair)pair2).second){
                        return -1;
                    } else {
                        return 0;
                    }
                });
            }
        }


    }

    @Nullable
    public Vector<Integer> getCurrentDeck(GamePlayMode mode) {
        // The default of -1 means no deck has been taken yet. An index of -1, or one past the end
        // (for example 2 with two decks), returns null.
        int currentIndex = SaveDataManager.getInstance().loadInt(indexKeyPrefix + mode.getValue(), -1);

        if (currentIndex < 0 || currentIndex >= ((Vector)decksByMode.get(mode)).size()) {
            return null;
        }
        return  (Vector<Integer>) ((Pair)((Vector)decksByMode.get(mode)).get(currentIndex)).first;
    }

    public int getCurrentIndex(GamePlayMode mode) {
        // Defaults to 0 when nothing is saved, whereas getCurrentDeck and getNextDeck treat the
        // same unsaved state as -1.
        return SaveDataManager.getInstance().loadInt(indexKeyPrefix + mode.getValue(), 0);
    }

    public List<Integer> getDeckById(int id) {
        return (List<Integer>)decksById.get(id);
    }

    /**
     * Looks the deck up by content; returns -1 for null or for a deck not in the table.
     */
    public int getDeckId(Vector<Integer> deckArray) {
        if (deckArray == null) {
            return -1;
        }
        Integer result = (Integer)deckIds.get(deckArray);
        return result != null ? result.intValue() : -1;
    }

    @Nullable
    public Vector<Integer> getNextDeck(GamePlayMode mode) {
        // Example: a stored -1 becomes 0, the first deck is returned and 0 is saved. Past the end,
        // null is returned but the incremented index is still saved, so it keeps growing on each
        // call.
        int currentIndex = SaveDataManager.getInstance().loadInt(indexKeyPrefix + mode.getValue(), -1);

        currentIndex++;

        Vector<Integer> deck = null;
        if (currentIndex < ((Vector)decksByMode.get(mode)).size()) {
            deck = (Vector<Integer>) ((Pair)((Vector)decksByMode.get(mode)).get(currentIndex)).first;
        }

        SaveDataManager.getInstance().saveInt(indexKeyPrefix + mode.getValue(), currentIndex);
        return deck;
    }
}
