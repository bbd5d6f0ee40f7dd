/*
 * Holds FreeCell's move rules. canLinkAfter compares a card with the card it would rest on for a
 * given pile type. checkCanLink applies the top-card and run-size checks for the target and then
 * delegates to canLinkAfter. isCardMovable combines the run-size limit with isChainFrom, which
 * walks a column down from its top. The limit comes from maxMovableCards, which counts empty free
 * cells and empty columns on the table on each call.
 */
package com.alvolor.solitaireandroid.gameplay.freecell;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;

import java.util.List;

public final class FreeCellRule {
    /**
     * Computes the run-size limit as (1 + free cells) × (freeColumns·(freeColumns+1)/2 + 1). An
     * empty target column is taken out of the count first, since the run lands there. With 2 free
     * cells and 2 empty columns, the limit is 3 × (3 + 1) = 12. If one of those columns is the
     * target, freeColumns drops to 1 and the limit is 3 × 2 = 6.
     */
    private static int maxMovableCards(GameTable table, boolean targetIsEmpty){
        int freeCells = countFreeWasteSlots(table);
        int freeColumns = countEmptyTableaus(table);
        if(targetIsEmpty){
            freeColumns--;
        }

        return (1+freeCells) * ((1 + freeColumns) * freeColumns / 2 + 1);
    }

    private static int countEmptyTableaus(GameTable table){
        int freeColumns = table.getNumberOfTableaus();
        List tableauSlots = table.getPiles(SlotType.Tableau);
        for (Object obj : tableauSlots) {
            CardPile slot =  (CardPile) obj;
            if(slot.size() > 0){
                freeColumns --;
            }
        }
        return freeColumns;
    }
    private static int countFreeWasteSlots(GameTable table){
        // Counting starts at four and drops by one for each occupied waste pile, so the result
        // assumes four waste piles.
        int freeWastes = 4;
        List wasteSlots = table.getPiles(SlotType.Waste);
        for (Object obj : wasteSlots) {
            CardPile slot = (CardPile) obj;
            if(slot.size() >0 ){
                freeWastes--;
            }
        }
        return freeWastes;
    }

    /**
     * A null preCard means the pile is empty. A foundation takes an ace when empty, otherwise the
     * next rank of the same suit. A waste pile takes a card only when empty. A tableau takes any
     * card when empty, otherwise one rank lower in the other colour, such as a red 6 on a black 7.
     */
    public static boolean canLinkAfter(@NonNull CardPile pile, @NonNull Card card, @Nullable Card preCard){
        int number = card.getNumber();
        switch (pile.getSlotType()){
            case Foundation:
                if(preCard == null){
                    return card.getNumber() == 1;
                }
                Card.Suit suit = card.getSuit();
                Card.Suit preSuit = preCard.getSuit();
                return number == preCard.getNumber() +1 && suit == preSuit;
            case Waste:
                return preCard == null;
            case Tableau:
                if(preCard == null){
                    return true;
                }
                boolean color = card.isBlack();
                boolean preColor = preCard.isBlack();
                return number == preCard.getNumber() - 1 && color != preColor;
            default: return false;
        }
    }

    /**
     * Only the top card of its pile may go to a foundation or a waste pile. For a tableau target,
     * a move into an empty column is refused when the run from the card to its pile's top is
     * longer than the limit counted with that column as target. In every case, only the card
     * itself is then compared with the target's top card.
     */
    public static boolean checkCanLink(@NonNull GameTable table, @NonNull Card card, @NonNull CardPile pile) {
        CardPile cardPile = table.getPileByCard(card);
        Card lastCard = cardPile.lastElement();
        switch (pile.getSlotType()) {
            case Foundation:
                if (lastCard != card) {
                    return false;
                }
                // An empty foundation always takes an ace; other cards go to canLinkAfter against
                // the foundation's top card.
                if (pile.size() == 0 && card.getNumber() == 1) {
                    return true;
                } else {
                    Card topCardInPile = pile.lastElement();
                    return canLinkAfter(pile, card, topCardInPile);
                }
            case Waste:
                if (lastCard != card) {
                    return false;
                } else {
                    Card topCardInPile = pile.lastElement();
                    return canLinkAfter(pile, card, topCardInPile);
                }
            case Tableau:
                if (pile.size() == 0) {
                    int allowedMoves = maxMovableCards(table, true);
                    // Run length counts the card and everything above it: a card at index 3 of a
                    // six-card pile gives 6 − 3 = 3.
                    int length = table.getPileByCard(card).size() - table.getPileByCard(card).indexOf(card);
                    if (allowedMoves < length) {
                        return false;
                    }
                }

                Card topCardInPile = pile.lastElement();
                return canLinkAfter(pile, card, topCardInPile);
            default:{}
        }
        return false;
    }



    public static boolean checkGameWin(@NonNull GameTable table) {
        for (int i = 0; i < table.getNumberOfFoundations(); i++) {
            // A foundation is complete only with exactly 13 cards, and every foundation must be
            // complete to win.
            if (table.getPile(SlotType.Foundation, i).size() != 13) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks down from the top card and returns true on reaching the given card, provided each card
     * passed follows the one beneath it. It returns false as soon as a link breaks, or when the
     * bottom is passed without finding the card.
     */
    private static boolean isChainFrom(CardPile pile, Card card){
        for (int i = pile.size()-1; i >= 0 ;i--) {
            if(card == pile.get(i)){
                return true;
            }
            if(i < 1 || !FreeCellRule.canLinkAfter(pile, pile.get(i), pile.get(i - 1))){
                return false;
            }
        }
        return false;
    }

    public static boolean isCardInChain(@NonNull GameTable table, @NonNull Card card) {
        CardPile cardPile = table.getPileByCard(card);
        return isChainFrom(cardPile, card);
    }

    /**
     * Foundation cards never move, and free-cell cards always do. In a column, a lone card always
     * moves. Otherwise the run from the card to the top must fit within the limit counted without
     * an empty target, and must form an unbroken chain.
     */
    public static boolean isCardMovable(@NonNull GameTable table, @NonNull Card card){
        CardPile cardPile = table.getPileByCard(card);
        if(cardPile.getSlotType() == SlotType.Foundation){
            return false;
        }
        if(cardPile.getSlotType() == SlotType.Waste){
            return true;
        }
        if(cardPile.getSlotType() == SlotType.Tableau){
            if(cardPile.size() == 1){
                return true;
            }
            int allowedMoves = maxMovableCards(table, false);
            int length = cardPile.size() - cardPile.indexOf(card);
            if(allowedMoves < length){
                return false;
            }
            return isChainFrom(cardPile, card);
        }
        return false;
    }

    public static boolean checkGameLose(@NonNull GameTable table) {
        return true;
    }
}
