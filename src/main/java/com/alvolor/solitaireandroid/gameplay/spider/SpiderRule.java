/*
 * Spider solitaire move rules checked against a GameTable: which tableau cards can be lifted, how
 * many move together, where a card may be dropped, when a pile holds a full run and when the game
 * is won. isCardMovable is the core check. getMaxMovementCard applies it down a pile to find the
 * deepest movable card, and getNumberOfMovingCards turns that card into a run length, which
 * checkPileSuit compares with 13.
 */
package com.alvolor.solitaireandroid.gameplay.spider;

import androidx.annotation.NonNull;

import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;

final public class SpiderRule {
    /**
     * True when cardB is exactly one number above cardA, e.g. 6 then 7; suit is not checked.
     */
    private static boolean checkCardIsNextNumber(Card cardA, Card cardB) {
        return cardB.getNumber() - cardA.getNumber() == 1;
    }

    // Get the first card in the max move cards
    private static Card getMaxMovementCard(GameTable gameTable, CardPile cardPile) {
        Card lastCard = cardPile.lastElement();

        if (lastCard == null)
            return null;

        if (cardPile.size() == 1)
            return lastCard;

        // Walks down from the top and returns the first card whose lower neighbour cannot be
        // moved. For example, in a 5-card pile where index 3 is movable but index 2 is not, i=4
        // passes and i=3 returns index 3. If every card down to index 0 is movable, the whole pile
        // is the run.
        for (int i = cardPile.size() - 1; i >= 1; i--) {
            if (!isCardMovable(gameTable, cardPile.get(i - 1)))
                return cardPile.get(i);
        }

        return cardPile.firstElement();
    }

    public static boolean checkCanLink(@NonNull Card card, @NonNull CardPile cardPile) {
        Card lastCard = cardPile.lastElement();

        // Only tableau piles accept a dropped card. An empty tableau accepts any number; otherwise
        // the top card must be exactly one above the dropped card, whatever its suit.
        if (cardPile.getSlotType() != SlotType.Tableau)
            return false;

        if (lastCard == null)
            return true;

        return checkCardIsNextNumber(card, lastCard);
    }

    public static boolean checkGameWin(@NonNull GameTable gameTable) {
        for (int i = 0; i < gameTable.getNumberOfFoundations(); i++) {
            CardPile cardPile = gameTable.getPile(SlotType.Foundation, i);

            // Every foundation must hold a complete suit of 13 cards
            if(cardPile.size() != 13)
                return false;
        }

        return true;
    }

    public static boolean checkGameLose(@NonNull GameTable gameTable) {
        return true;
    }

    public static boolean checkPileSuit(@NonNull GameTable gameTable, @NonNull CardPile tableauCardPile) {
        Card lastCard = tableauCardPile.lastElement();

        if (lastCard == null)
            return false;

        // With a 1 on top, getNumberOfMovingCards gives the deepest movable card's number minus 1
        // plus 1, so a count of 13 means that card is a 13 and the run covers 13 down to 1.
        if (lastCard.getNumber() != 1)
            return false;

        if (tableauCardPile.size() < 13)
            return false;

        int count = SpiderRule.getNumberOfAvailableCards(gameTable, tableauCardPile);

        if (count == 13)
            return true;

        return false;
    }

    public static int getNumberOfAvailableCards(@NonNull GameTable gameTable, @NonNull CardPile tableauCardPile) {
        Card maxMovementCard = getMaxMovementCard(gameTable, tableauCardPile);

        if (maxMovementCard != null)
            return getNumberOfMovingCards(gameTable, maxMovementCard);

        return 0;
    }

    public static int getNumberOfMovingCards(@NonNull GameTable gameTable, @NonNull Card card) {
        CardPile cardPile = gameTable.getPileByCard(card);

        if (!isCardMovable(gameTable, card))
            return 0;

        // Relies on the run above card being consecutive numbers, which isCardMovable guarantees:
        // a 9 with a 6 on top gives 9 - 6 + 1 = 4 cards.
        return card.getNumber() - cardPile.lastElement().getNumber() + 1;
    }

    public static boolean isCardMovable(@NonNull GameTable gameTable, @NonNull Card card) {
        if (gameTable.isCover(card))
            return false;

        CardPile cardPile = gameTable.getPileByCard(card);

        if (cardPile.getSlotType() != SlotType.Tableau)
            return false;

        if (cardPile.size() == 1)
            return true;

        SpiderCustomizeSetting.SpiderNumberOfSuit spiderNumberOfSuit = ((SpiderGameTable)gameTable).getTableSuit();
        boolean isBlackCard = card.isBlack();

        // Scans from the top card downward. Each card above the target must share its colour (two
        // suits) or its suit (four suits) and be one below the card under it. Reaching the target
        // by identity proves the whole run holds. The cast above requires a SpiderGameTable, whose
        // suit setting picks the comparison.
        for (int i = cardPile.size() - 1; i >= 0; i--) {
            if (card == cardPile.get(i))
                return true;

            switch (spiderNumberOfSuit) {
                case Two:
                    if (isBlackCard != cardPile.get(i).isBlack())
                        return false;
                    break;
                case Four:
                    if (card.getSuit() != cardPile.get(i).getSuit())
                        return false;
                    break;
                default:
                    //No need to check anything
                    break;
            }

            if (i >= 1) {
                if (!checkCardIsNextNumber(cardPile.get(i), cardPile.get(i - 1)))
                    return false;
            }
        }

        return false;
    }

}
