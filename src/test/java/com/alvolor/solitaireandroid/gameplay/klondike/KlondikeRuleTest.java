package com.alvolor.solitaireandroid.gameplay.klondike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.RecycleStep;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class KlondikeRuleTest {
    private static final KlondikeRule.LinkRule TABLEAU = KlondikeRule.LinkRule.Tableau;
    private static final KlondikeRule.LinkRule FOUNDATION = KlondikeRule.LinkRule.Foundation;

    @Test
    public void tableauTakesTheOtherColourOneLowerAndOnlyKingsOnEmpty() {
        Card nineSpades = new Card(Card.Suit.Spades, 9);
        assertTrue(KlondikeRule.canLinkAfter(nineSpades, new Card(Card.Suit.Heart, 8), TABLEAU));
        assertFalse(KlondikeRule.canLinkAfter(nineSpades, new Card(Card.Suit.Clubs, 8), TABLEAU));
        assertFalse(KlondikeRule.canLinkAfter(nineSpades, new Card(Card.Suit.Heart, 7), TABLEAU));
        assertTrue(KlondikeRule.canLinkAfter(null, new Card(Card.Suit.Clubs, 13), TABLEAU));
        assertFalse(KlondikeRule.canLinkAfter(null, new Card(Card.Suit.Clubs, 12), TABLEAU));
        // the 8 of Diamonds (id 20) and the 8 of Hearts (id 33)
        assertEquals(Arrays.asList(20, 33), KlondikeRule.findIdCanLinkAfter(nineSpades, TABLEAU));
    }

    @Test
    public void foundationStartsWithAnAceAndTakesItsSuitUpward() {
        Card aceClubs = new Card(Card.Suit.Clubs, 1);
        assertTrue(KlondikeRule.canLinkAfter(null, aceClubs, FOUNDATION));
        assertFalse(KlondikeRule.canLinkAfter(null, new Card(Card.Suit.Clubs, 2), FOUNDATION));
        assertTrue(KlondikeRule.canLinkAfter(aceClubs, new Card(Card.Suit.Clubs, 2), FOUNDATION));
        assertFalse(KlondikeRule.canLinkAfter(aceClubs, new Card(Card.Suit.Spades, 2), FOUNDATION));
        assertEquals(Arrays.asList(1), KlondikeRule.findIdCanLinkAfter(aceClubs, FOUNDATION));
    }

    /** Score table of the bundled config: waste to tableau 5, to a foundation 10, foundation to tableau -15, recycle -20. */
    @Test
    public void movesScoreByKindTheScoreStopsAtZeroAndUndoGivesBackWhatTheStepTook() {
        KlondikeGameRecorder recorder = new KlondikeGameRecorder();
        recorder.onStep(new MoveStep(0, SlotType.Waste, 0, 0, SlotType.Tableau, 0));
        recorder.onStep(new MoveStep(0, SlotType.Tableau, 0, 0, SlotType.Foundation, 0));
        assertEquals(15, recorder.getScore());
        recorder.onStep(new MoveStep(0, SlotType.Foundation, 0, 0, SlotType.Tableau, 0));
        recorder.onStep(new RecycleStep());
        assertEquals(0, recorder.getScore());
        recorder.onUndo();
        recorder.onUndo();
        assertEquals(15, recorder.getScore());
        // Each step and each undo counts as a move.
        assertEquals(6, recorder.getMove());
    }
}
