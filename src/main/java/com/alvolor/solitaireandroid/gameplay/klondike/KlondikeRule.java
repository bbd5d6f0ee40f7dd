package com.alvolor.solitaireandroid.gameplay.klondike;

import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.List;
import java.util.Vector;

/**
 * Klondike link rules. On a tableau a card goes on a card of the other colour one rank higher,
 * and only a King goes on an empty tableau. On a foundation a card goes on the card of its own
 * suit one rank lower, and only an Ace starts a foundation.
 */
public final class KlondikeRule {
    public enum LinkRule {
        Tableau, Foundation
    }

    /**
     * True when every tableau card is face up. With the enableFeatures switch
     * strictKlondikeAutoComplete on, the stock and waste must also be empty.
     */
    public static boolean canAutoComplete(KlondikeGameTable gameTable) {
        for (CardPile pile : gameTable.getPiles(SlotType.Tableau)) {
            for (Card card : pile) {
                if (gameTable.isCover(card)) {
                    return false;
                }
            }
        }

        if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "strictKlondikeAutoComplete", "value")) {
            return gameTable.getPile(SlotType.Stock).size() == 0 && gameTable.getPile(SlotType.Waste).size() == 0;
        }

        return true;
    }

    /**
     * Whether the card may be placed on top of the pile, by the pile's slot type. Only tableau and
     * foundation piles take cards.
     */
    public static boolean canLinkAfter(CardPile pile, Card card) {
        if (pile == null || card == null || pile.contains(card)) {
            return false;
        }

        switch (pile.getSlotType()) {
            case Tableau:
                return canLinkAfter(pile.lastElement(), card, LinkRule.Tableau);
            case Foundation:
                return canLinkAfter(pile.lastElement(), card, LinkRule.Foundation);
            default:
                return false;
        }
    }

    /**
     * As canLinkAfter(pile, card), and the card must also be free to move on this table: face up,
     * the top card when it leaves the waste or a foundation, and the top card when it goes to a
     * foundation. Stock cards never move.
     */
    public static boolean canLinkAfter(KlondikeGameTable gameTable, CardPile pile, Card card) {
        if (card == null || gameTable.isCover(card)) {
            return false;
        }

        CardPile from = gameTable.getPileByCard(card);
        if (from == null) {
            return false;
        }

        boolean isTopCard = from.lastElement() == card;
        switch (from.getSlotType()) {
            case Tableau:
                if (!isTopCard && pile.getSlotType() == SlotType.Foundation) {
                    return false;
                }
                break;
            case Waste:
                if (!isTopCard) {
                    return false;
                }
                break;
            case Foundation:
                if (!isTopCard || pile.getSlotType() == SlotType.Foundation) {
                    return false;
                }
                break;
            default:
                return false;
        }

        return canLinkAfter(pile, card);
    }

    /**
     * Whether next may lie directly on prev; a null prev stands for an empty pile.
     */
    public static boolean canLinkAfter(Card prev, Card next, LinkRule rule) {
        if (next == null) {
            return false;
        }

        switch (rule) {
            case Tableau:
                if (prev == null) {
                    return next.getNumber() == 13;
                }
                return prev.isBlack() != next.isBlack() && prev.getNumber() == next.getNumber() + 1;
            case Foundation:
                if (prev == null) {
                    return next.getNumber() == 1;
                }
                return prev.getSuit() == next.getSuit() && next.getNumber() == prev.getNumber() + 1;
            default:
                return false;
        }
    }

    /**
     * Ids of the cards that may lie directly on the card, in ascending id order: the two cards of
     * the other colour one rank lower (tableau), or the card of its suit one rank higher
     * (foundation).
     */
    public static List<Integer> findIdCanLinkAfter(Card card, LinkRule rule) {
        List<Integer> ids = new Vector<>();
        if (card == null) {
            return ids;
        }

        for (int cardId = 0; cardId < 52; cardId++) {
            if (canLinkAfter(card, new Card(cardId), rule)) {
                ids.add(cardId);
            }
        }
        return ids;
    }
}
