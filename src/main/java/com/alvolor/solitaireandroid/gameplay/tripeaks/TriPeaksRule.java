package com.alvolor.solitaireandroid.gameplay.tripeaks;

import androidx.annotation.NonNull;

import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardInfo;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;

import java.util.List;
import java.util.Vector;

/**
 * triPeaks rules.
 */
public final class TriPeaksRule {

    /**
     * Ranks wrap: for source 13, Up is 1 and Down is 12, so King and Ace are adjacent. The
     * relation is symmetric.
     */
    private static boolean isAdjacentRank(Card source, Card target) {
        int Up;
        int Down;
        Up = source.getNumber() + 1;
        if (Up > 13) {
            Up = 1;
        }
        Down = source.getNumber() - 1;
        if (Down < 1) {
            Down = 13;
        }
        if (target.getNumber() == Up || target.getNumber() == Down) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * check if the card can move to the waste, which means a link.
     *
     * @param cardOnTable Card On Table
     */
    public static boolean checkCanLink(@NonNull GameTable table, @NonNull Card cardOnTable) {
        Card cardOnWaste;
        // Covered cards never link, whatever their rank.
        if (table.isCover(cardOnTable)) {
            return false;
        }
        cardOnWaste = table.getPile(SlotType.Waste).lastElement();

        return isAdjacentRank(cardOnWaste, cardOnTable);
    }

    /**
     * check if the turn over card can be clicked and turn over.
     *
     * @param cardInfo the turn over card info.
     * @return True when it can be turn over.
     */
    public static boolean checkCanTurnOver(@NonNull TriPeaksGameTable table,
                                           @NonNull CardInfo cardInfo) {
        // the reference lack of a turn over card. 引用表中没有以它为翻牌的条目。
        int[] references = table.getLinkingReference().get(cardInfo.getCardIndex());
        // A slot with no linking entry (18 to 27) can always be turned over.
        if (references == null) {
            return true;
        }
        Vector<CardInfo> cardInfos = table.getTableauIterableWithNullObject();
        for (int index : references) {
            // Both covering slots must be empty (null) for the card to turn over.
            if (cardInfos.get(index).getCard() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * check each card in the stack is a link card.
     *
     * @throws NullPointerException table is null.
     */
    public static boolean checkGameLose(@NonNull TriPeaksGameTable table) {
        List<Card> tableauCards = table.getFrontCards();
        if (table.getPiles(SlotType.Stock).get(0).size() == 0) {
            for (Card cardOnTable : tableauCards) {
                if (checkCanLink(table, cardOnTable)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the three peak cards have all been removed.
     *
     * @throws NullPointerException table is null.
     */
    public static boolean checkGameWin(@NonNull GameTable table) {
        // The table must be a TriPeaksGameTable or the cast throws ClassCastException.
        TriPeaksGameTable  tripTable = (TriPeaksGameTable) table;
        for (Card card : tripTable.getLastSlotCards()) {
            if (card != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Judge whether any front card on the tableau can link to the given card
     *
     * @param validatedCard a card remove form stock/waste
     * @return boolean
     */
    public static boolean hasCardCanMoveToTargetCard(TriPeaksGameTable gameTable, Card validatedCard) {
        // Compares against the given card, not the waste top.
        for (Card c : gameTable.getFrontCards()) {
            if (isAdjacentRank(validatedCard, c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Judge if the card is a front card.
     *
     * @param cardOnTable Card On Table
     */
    public static boolean isCardMovable(@NonNull GameTable table, @NonNull Card cardOnTable) {
        CardPile pile;
        // A movable card is uncovered and sits on the tableau.
        if (table.isCover(cardOnTable)) {
            return false;
        }
        pile = table.getPileByCard(cardOnTable);
        if (pile.getSlotType() != SlotType.Tableau) {
            return false;
        }
        return true;
    }
}
