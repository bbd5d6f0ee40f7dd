/*
 * Builds hints for a table: each uncovered tableau card whose rank is next to the waste top
 * becomes a move to the waste. Only when no such move exists is a one-card draw offered, and only
 * if the stock is not empty, so the result can be empty.
 */
package com.alvolor.solitaireandroid.gameplay.tripeaks;

import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;

import java.util.List;
import java.util.Vector;

public final class TriPeaksHint {
    private static List getDrawHints(TriPeaksGameTable table) {
        List<DrawStep> drawSteps = new Vector<>();
        int size = table.getPile(SlotType.Stock).size();
        if (size == 0) {
            return drawSteps;
        }
        drawSteps.add(new DrawStep(1));
        return drawSteps;
    }

    private static List getLinkHints(TriPeaksGameTable table) {
        List<MoveStep> moveSteps = new Vector<>();
        List<Card> frontCards = table.getFrontCards();
        for (Card card : frontCards) {
            if (!TriPeaksRule.checkCanLink(table, card)) {
                continue;
            }
            // Pile index 0 is used on both sides because the table has exactly one tableau and one
            // waste pile.
            moveSteps.add(new MoveStep(card.getCardId(), SlotType.Tableau, 0, SlotType.Waste, 0));
        }
        return moveSteps;
    }

    public static List<Step> getHints(TriPeaksGameTable table) {
        List<Step> Result = new Vector<>();
        Result.addAll(getLinkHints(table));
        if (Result.size() != 0) {
            return Result;
        }
        // no link move available, fall back to drawing
        Result.addAll(getDrawHints(table));
        return Result;
    }

}
