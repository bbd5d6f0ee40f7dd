package com.alvolor.solitaireandroid.gameplay.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.freecell.FreeCellGameTable;
import com.alvolor.solitaireandroid.gameplay.freecell.FreeCellRule;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderCustomizeSetting.SpiderNumberOfSuit;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderGameTable;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderRule;
import com.alvolor.solitaireandroid.gameplay.tripeaks.TriPeaksGameTable;
import com.alvolor.solitaireandroid.gameplay.tripeaks.TriPeaksRule;
import com.alvolor.solitaireandroid.system.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ModeRulesTest {
    private static int id(Card.Suit suit, int number) {
        return new Card(suit, number).getCardId();
    }

    /** Empties the table, then deals the given ids onto tableau 0 and the rest round the others, all face up. */
    static void layOut(GameTable table, int... tableau0) {
        for (CardPile pile : table.getAllPile()) {
            pile.clear();
        }
        boolean[] used = new boolean[table.getNumberOfCards()];
        for (int cardId : tableau0) {
            table.getPile(SlotType.Tableau, 0).add(cardId);
            used[cardId] = true;
        }
        int pile = 1;
        for (int cardId = 0; cardId < used.length; cardId++) {
            if (!used[cardId]) {
                table.getPile(SlotType.Tableau, pile).add(cardId);
                pile = pile % (table.getNumberOfTableaus() - 1) + 1;
            }
            table.setCover(table.getCardByCardId(cardId), false);
        }
    }

    @Test
    public void freeCellMovesARunOnlyAsLongAsTheFreeCellsAllow() {
        FreeCellGameTable table = new FreeCellGameTable();
        table.generateNewGame(1L);
        layOut(table, id(Card.Suit.Spades, 9), id(Card.Suit.Heart, 8), id(Card.Suit.Clubs, 7), id(Card.Suit.Diamond, 6));
        Card nine = table.getCardByCardId(id(Card.Suit.Spades, 9));
        Card seven = table.getCardByCardId(id(Card.Suit.Clubs, 7));

        // Four free cells: up to five cards move together.
        assertTrue(FreeCellRule.isCardMovable(table, nine));
        // Fill three free cells: two cards still move, four do not.
        for (int i = 0; i < 3; i++) {
            table.moveCard(table.getPile(SlotType.Tableau, i + 1).lastElement(), table.getPile(SlotType.Waste, i));
        }
        assertTrue(FreeCellRule.isCardMovable(table, seven));
        assertFalse(FreeCellRule.isCardMovable(table, nine));
        // A free cell takes one card, and only when empty.
        Card six = table.getPile(SlotType.Tableau, 0).lastElement();
        assertTrue(FreeCellRule.checkCanLink(table, six, table.getPile(SlotType.Waste, 3)));
        assertFalse(FreeCellRule.checkCanLink(table, six, table.getPile(SlotType.Waste, 0)));
    }

    @Test
    public void triPeaksTakesAFaceUpCardOneRankAboveOrBelowTheWasteWithKingAndAceAdjacent() {
        TriPeaksGameTable table = new TriPeaksGameTable();
        table.generateNewGame(5L);
        CardPile tableau = table.getPile(SlotType.Tableau);
        Card bottomRow = tableau.get(18);
        Card peak = tableau.get(0);
        assertFalse(table.isCover(bottomRow));
        assertTrue(table.isCover(peak));

        for (Card card : table.getAllCards()) {
            if (table.getSlotTypeByCard(card) != SlotType.Stock) {
                continue;
            }
            int gap = Math.abs(card.getNumber() - bottomRow.getNumber());
            table.moveCard(card, table.getPile(SlotType.Waste));
            table.setCover(card, false);
            assertTrue(TriPeaksRule.checkCanLink(table, bottomRow) == (gap == 1 || gap == 12));
        }
        assertFalse(TriPeaksRule.checkCanLink(table, peak));
    }

    @Test
    public void spiderMovesADescendingRunButNotACardUnderABreak() {
        SpiderGameTable table = new SpiderGameTable();
        table.generateNewGame(3L);
        layOut(table, id(Card.Suit.Spades, 9), id(Card.Suit.Spades, 8), id(Card.Suit.Spades, 7), 52 + id(Card.Suit.Spades, 4));
        // The 4 of Spades of the second deck is kept out of the piles for now.
        table.getPile(SlotType.Tableau, 0).remove(3);
        Card nine = table.getPile(SlotType.Tableau, 0).firstElement();
        assertTrue(SpiderRule.isCardMovable(table, nine));
        assertTrue(SpiderRule.checkCanLink(table.getCardByCardId(id(Card.Suit.Spades, 6)), table.getPile(SlotType.Tableau, 0)));

        table.getPile(SlotType.Tableau, 0).add(52 + id(Card.Suit.Spades, 4));
        assertFalse(SpiderRule.isCardMovable(table, nine));
        assertTrue(SpiderRule.isCardMovable(table, table.getPile(SlotType.Tableau, 0).lastElement()));
    }

    /** Whether the 9 of Spades moves with the given 8 on it, in a game of the given number of suits. */
    private static boolean nineOfSpadesMovesWith(SpiderNumberOfSuit suits, Card.Suit eight) {
        SettingManager.getInstance().setSpiderSuit(suits);
        SpiderGameTable table = new SpiderGameTable();
        table.generateNewGame(3L);
        layOut(table, id(Card.Suit.Spades, 9), id(eight, 8));
        return SpiderRule.isCardMovable(table, table.getCardByCardId(id(Card.Suit.Spades, 9)));
    }

    @Test
    public void spiderRunsKeepToOneColourWithTwoSuitsAndToOneSuitWithFour() {
        assertTrue(nineOfSpadesMovesWith(SpiderNumberOfSuit.Two, Card.Suit.Clubs));
        assertFalse(nineOfSpadesMovesWith(SpiderNumberOfSuit.Two, Card.Suit.Heart));
        assertTrue(nineOfSpadesMovesWith(SpiderNumberOfSuit.Four, Card.Suit.Spades));
        assertFalse(nineOfSpadesMovesWith(SpiderNumberOfSuit.Four, Card.Suit.Clubs));
        SettingManager.getInstance().setSpiderSuit(SpiderNumberOfSuit.One);
    }
}
