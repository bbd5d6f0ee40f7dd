package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.system.Items.ItemManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A running event offers its rewards one after another: the quest of the current reward counts
 * won games; once done, the reward item is granted and the next reward becomes the current one.
 */
@RunWith(AppTestRunner.class)
public class SpecialEventTest {

    private static JSONObject quest(int pk, int rewardId, String wins) throws Exception {
        return new JSONObject().put("pk_id", pk).put("event_id", 1).put("reward_id", rewardId)
                .put("challenge_type", 0).put("challenge_value", wins).put("game_mode", -1)
                .put("step", pk).put("sub_quest_id", 1);
    }

    @Test
    public void wonGamesCompleteQuestStagesInTurn() throws Exception {
        SystemTestSupport.launch();
        JSONObject config = SystemTestSupport.bundledConfig();
        SystemTestSupport.set(config, "SpecialEvent", "pk_id", 1, "endDate", "2099-12-31 23:59:59");
        config.put("EventRewardItem", new JSONArray().put(quest(1, 7, "2")).put(quest(2, 8, "1")));
        SystemTestSupport.install(config);
        SystemTestSupport.restart(SpecialEventManager.class);

        SpecialEventManager events = SpecialEventManager.getInstance();
        assertTrue(events.hasActiveEvent());
        assertEquals("sample", events.getActiveEventName());
        assertEquals(SpecialEventEnum.QuestStage.OnGoing, events.checkRewardStage(7));
        assertEquals(SpecialEventEnum.QuestStage.Lock, events.checkRewardStage(8));
        assertFalse(ItemManager.getInstance().checkItemUnlocked(7));

        GamePlayManager.getInstance().getCurrentGamePlayHandler().startGameWithSeed(2L);
        SystemTestSupport.idle(500);
        GameTable table = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();
        wonGame(table);
        assertEquals(1, events.getEventRewardDataList(7).get(0).getCurrentQuestProgress());
        assertEquals(SpecialEventEnum.QuestStage.OnGoing, events.checkRewardStage(7));

        wonGame(table);
        assertEquals(SpecialEventEnum.QuestStage.Complete, events.checkRewardStage(7));
        assertEquals(SpecialEventEnum.QuestStage.OnGoing, events.checkRewardStage(8));
        assertTrue(ItemManager.getInstance().checkItemUnlocked(7));
    }

    /** A table with every card on its foundation, then the quest check GameStateWin runs. */
    private static void wonGame(GameTable table) {
        for (CardPile pile : table.getAllPile()) {
            pile.clear();
        }
        for (int suit = 0; suit < 4; suit++) {
            for (int number = 0; number < 13; number++) {
                table.getPile(SlotType.Foundation, suit).add(suit * 13 + number);
            }
        }
        assertTrue(GamePlayManager.getInstance().getCurrentGamePlayHandler().hasGameWon());
        table.checkAllQuestAchievement();
    }
}
