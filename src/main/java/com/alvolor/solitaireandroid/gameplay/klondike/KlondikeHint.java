/*
 * Generates move suggestions for a Klondike table by asking KlondikeRule where each tableau card,
 * the waste top and each foundation top could go, then keeping only the moves that a recursive
 * look-ahead judges useful. getMovesForCard is the common producer: it checks a candidate with
 * isUsefulStep, which branches into isUsefulMove, isPromisingMove and their helpers. Those helpers
 * play moves forward on cloned tables, so the live table is not changed by the moves they try. The
 * static hintCount budget, checked in isHintLimitReached, ends a look-ahead once it has run long
 * enough. The public entry points each build, filter and order their own result list, and some
 * also add a draw or recycle step when a stock or waste card looks playable.
 */
package com.alvolor.solitaireandroid.gameplay.klondike;

import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.RecycleStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public final class KlondikeHint
{
    /**
     * Budget for one look-ahead: isHintLimitReached starts refusing once hintCount goes past this
     * value.
     */
    private static int hintLimit = 100;
    /**
     * Shared across all calls because it is static; getHints and getBadHints reset it to zero, and
     * isMoveWorthwhileWithLimit overwrites it with a new starting value.
     */
    private static int hintCount;
    /**
     * Counts the same events as hintCount but is never reset mid-search, so the debug log shows
     * the total number of evaluations for one public call.
     */
    private static int visitCount;

    /**
     * Charges one unit of the budget per call and refuses only when hintCount is already above
     * hintLimit. Starting from zero with a limit of 100, calls 1 to 101 pass and the 102nd is
     * refused.
     */
    private static boolean isHintLimitReached(KlondikeGameTable gameTable, Card shortCut) {
        if (hintCount > hintLimit) {
            return true;
        }
        visitCount++;
        hintCount++;
        return false;
    }


    /**
     * Tableau and waste moves come first; foundation-to-tableau moves and the draw step are only
     * considered in the branch below.
     */
    public static List<Step> getHints(KlondikeGameTable gameTable, int drawCount) {
        hintCount = 0;
        visitCount = 0;
        Log.d("HintCount", "Start " + visitCount);
        List hints = new Vector();
        hints.addAll(getTableauHints(gameTable, true));

        hints.addAll(getWasteHints(gameTable, true));

        // The extra search is skipped only when stock and waste are both empty and moves were
        // already found; in that case the existing hints are just sorted.
        if (!isStockAndWasteEmpty(gameTable) || hints.size() <= 0) {
            // Check foundationToTableauHints
            List foundationToTableauHints;
            // When the rules allow auto-completion, moving cards off the foundations is never
            // suggested.
            if (!KlondikeRule.canAutoComplete(gameTable)) {
                foundationToTableauHints = getFoundationToTableauHints(gameTable, true);
                hints.addAll(foundationToTableauHints);
                // Must run after the foundation moves are added, because it compares them against
                // the tableau and waste moves in the same list.
                removeRedundantFoundationMoves(gameTable, hints);
            }

            // A draw or recycle step is offered only when no move hint exists at all.
            if (hints.size() > 0) {
                Log.d("HintCount", "Return " + visitCount);
                return sortHintsByPriority(hints);
            }

            // This list is returned unsorted, since sortHintsByPriority would drop the non-move
            // draw step.
            if (hasUsefulDrawCard(gameTable, drawCount)) {
                hints.add(createStockOrRecycleStep(gameTable, drawCount));
            }
            Log.d("HintCount", "Return " + visitCount);
            return hints;
        }
        else {
            Log.d("HintCount", "Return " + visitCount);
            // Reached only when stock and waste are both empty and at least one move hint was
            // found.
            return sortHintsByPriority(hints);
        }
    }

    /**
     * Collects candidates in a looser order than getHints: waste moves, then a draw or recycle
     * step, then tableau moves, all unsorted and without removing redundant foundation moves.
     */
    public static List<Step> getBadHints(KlondikeGameTable gameTable, int drawCount) {
        visitCount = 0;
        hintCount = 0;
        Log.d("HintCount", "Start " + visitCount);

        List hints = new Vector();
        // Check waste hints
        hints.addAll(getWasteHints(gameTable, true));
        if (hasUsefulDrawCard(gameTable, drawCount)) {
            hints.add(createStockOrRecycleStep(gameTable, drawCount));
        }
        hints.addAll(getTableauHints(gameTable, true));
        // Foundation-to-tableau moves are used only as a last resort when nothing else was found.
        if (hints.size() > 0) {
            Log.d("HintCount", "Return " + visitCount);
            return hints;
        }

        hints.addAll(getFoundationToTableauHints(gameTable, true));
        Log.d("HintCount", "Return " + visitCount);
        return hints;
    }

    /**
     * Gathers every kind of candidate without using the stock-and-waste check or the auto-complete
     * check that getHints applies, and without resetting the shared budget counters.
     */
    public static List<Step> getAllStep(KlondikeGameTable gameTable, int drawCount) {
        List<Step> hints = new Vector<>();
        if (hasUsefulDrawCard(gameTable, drawCount)) {
            hints.add(createStockOrRecycleStep(gameTable, drawCount));
        }
        hints.addAll(getFoundationToTableauHints(gameTable, true));
        hints.addAll(getTableauHints(gameTable, true));
        hints.addAll(getWasteHints(gameTable, true));

        // A non-move step compares before anything. Between two moves, a move from a foundation
        // compares first; a move to a foundation, or a comparison against a move from a
        // foundation, compares later; after that, tableau-sourced moves come before the rest.
        Collections.sort(hints, (a, b) -> {
            if (a.getAction() == Step.Action.Move) {
                if (b.getAction() == Step.Action.Move) {
                    if (((MoveStep)a).getSlotTypeFrom() == SlotType.Foundation) {
                        return -1;
                    }
                    if (((MoveStep)b).getSlotTypeFrom() == SlotType.Foundation || ((MoveStep)a).getSlotTypeTo() == SlotType.Foundation) {
                        return 1;
                    }
                    if (((MoveStep)b).getSlotTypeTo() == SlotType.Foundation) {
                        return -1;
                    }
                    if (((MoveStep)a).getSlotTypeFrom() == SlotType.Tableau) {
                        return -1;
                    }
                    if (((MoveStep)b).getSlotTypeFrom() == SlotType.Tableau) {
                        return 1;
                    }
                    return 0;
                }
                // a is a move and b is a draw or recycle step, so a is placed after b.
                return 1;
            }

            return -1;
        });

        return hints;
    }

    // Drops foundation-to-tableau moves whose card could take a card that another tableau or waste move already moves
    private static void removeRedundantFoundationMoves(KlondikeGameTable gt, List steps) {
        // Moves are split by source so that each foundation move is checked only against waste and
        // tableau moves.
        List<MoveStep> foundationMoves = new Vector<>();
        List<MoveStep> tableauWasteMoves = new Vector<>();
        Iterator i1 = steps.iterator();

        while(i1.hasNext()) {
            Step step = (Step)i1.next();
            if (step.getAction() == Step.Action.Move) {
                MoveStep moveStep = (MoveStep)step;
                switch (moveStep.getSlotTypeFrom()) {
                    case Foundation:
                        foundationMoves.add(moveStep);
                        break;
                    case Waste:
                    case Tableau:
                        tableauWasteMoves.add(moveStep);
                        break;
                    default:
                        break;
                }
            }
        }

        // Example: if a foundation eight could go back to the tableau and another hint already
        // moves a card that fits onto that eight, the foundation move is dropped. Calling remove
        // again for the same step has no further effect.
        for (MoveStep f2t : foundationMoves) {
            Card card = gt.getCardByCardId(f2t.getCardId());
            List tableau = KlondikeRule.findIdCanLinkAfter(card, KlondikeRule.LinkRule.Tableau);
            Iterator i2 = tableauWasteMoves.iterator();

            while(i2.hasNext()) {
                MoveStep ms = (MoveStep)i2.next();
                Iterator i3 = tableau.iterator();

                while(i3.hasNext()) {
                    int cardId = (Integer)i3.next();
                    if (ms.getCardId() == cardId) {
                        steps.remove(f2t);
                    }
                }
            }
        }
    }

    /**
     * Keeps only Move steps, ordered as moves to a foundation, then other moves not from a
     * foundation, then moves out of a foundation. Order within each group follows the input.
     */
    private static Vector sortHintsByPriority(List steps) {
        Vector Nofoundationsteps = new Vector();
        Vector foundationsteps = new Vector();
        ListIterator i1 = steps.listIterator();

        Step step;
        MoveStep moveStep;
        while(i1.hasNext()) {
            step = (Step)i1.next();
            if (step.getAction() == Step.Action.Move) {
                moveStep = (MoveStep)step;
                if (moveStep.getSlotTypeTo() == SlotType.Foundation) {
                    foundationsteps.add(step);
                }
                else {
                    Nofoundationsteps.add(step);
                }
            }
        }

        // Second pass over the non-foundation-bound moves, splitting those that come out of a
        // foundation from those that come from tableau, waste or any other source.
        Vector sortStep = new Vector();
        Vector T2W = new Vector();
        Vector F2N = new Vector();
        i1 = Nofoundationsteps.listIterator();

        while(i1.hasNext()) {
            step = (Step)i1.next();
            if (step.getAction() == Step.Action.Move) {
                moveStep = (MoveStep)step;
                if (moveStep.getSlotTypeFrom() == SlotType.Foundation) {
                    F2N.add(step);
                }
                else {
                    T2W.add(step);
                }
            }
        }

        sortStep.addAll(foundationsteps);
        sortStep.addAll(T2W);
        sortStep.addAll(F2N);
        return sortStep;
    }

    /**
     * Decides whether a card reached through the stock could be played: directly onto any tableau
     * or foundation pile, as a king when a whole face-up column can move, or after foundation tops
     * are moved back to the tableau.
     */
    public static boolean stockCardHasMove(KlondikeGameTable gameTable, Card card) {
        List hints = new Vector();
        hints.addAll(gameTable.getPiles(SlotType.Tableau));
        hints.addAll(gameTable.getPiles(SlotType.Foundation));
        Iterator i1 = hints.iterator();

        while(i1.hasNext()) {
            CardPile cp = (CardPile)i1.next();
            if (KlondikeRule.canLinkAfter(cp, card)) {
                return true;
            }
        }

        // A king can use a column emptied by moving its whole run elsewhere.
        if (hasTableauLinkMove(gameTable) && card.getNumber() == 13) {
            return true;
        }

        List tp = gameTable.getPiles(SlotType.Tableau);

        for(int i = 0; i < gameTable.getNumberOfFoundations(); ++i) {
            CardPile foundation = gameTable.getPile(SlotType.Foundation, i);
            // Only foundations holding more than two cards whose top is at least as high as the
            // card are tried, so low foundation cards are never pulled back.
            if (foundation.size() > 2) {
                Card checkCard = foundation.lastElement();
                if (checkCard.getNumber() >= card.getNumber()) {
                    for(int j = 0; j < tp.size(); ++j) {
                        CardPile targetPile = (CardPile)tp.get(j);
                        // Only the first tableau pile that accepts the foundation top is tried for
                        // each foundation.
                        if (KlondikeRule.canLinkAfter(gameTable, targetPile, checkCard)) {
                            if (KlondikeRule.canLinkAfter(checkCard, card, KlondikeRule.LinkRule.Tableau)) {
                                return true;
                            }

                            // The move is played on a clone, and the search repeats on the changed
                            // table; the recursive result is returned at once, so later
                            // foundations are not tried.
                            KlondikeGameTable g = gameTable.cloneTable();
                            g.moveCard(checkCard, g.getPile(SlotType.Tableau, j));
                            return stockCardHasMove(g, card);
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns a draw while the stock has cards, a recycle when only the waste has cards, and null
     * when both are empty; callers reach this only after hasUsefulDrawCard returned true, which
     * needs at least one card in stock or waste.
     */
    private static Step createStockOrRecycleStep(KlondikeGameTable gameTable, int drawCount) {
        if (gameTable.getPile(SlotType.Stock).size() != 0) {
            return new DrawStep(drawCount);
        } else {
            return gameTable.getPile(SlotType.Waste).size() != 0 ? new RecycleStep() : null;
        }
    }

    /**
     * Looks for a whole column that could move: the bottom card of each non-empty pile, if isCover
     * reports it uncovered, is tested against every other tableau pile.
     */
    private static boolean hasTableauLinkMove(KlondikeGameTable gameTable) {
        List tableauPiles = gameTable.getPiles(SlotType.Tableau);

        for(int i = 0; i < tableauPiles.size(); ++i) {
            if (((CardPile)tableauPiles.get(i)).size() != 0) {
                Card checkCard = ((CardPile)tableauPiles.get(i)).get(0);
                if (!gameTable.isCover(checkCard)) {

                    for(int k = 0; k < tableauPiles.size(); ++k) {
                        if (i != k) {
                            CardPile targetCardPile = (CardPile)tableauPiles.get(k);
                            if (KlondikeRule.canLinkAfter(targetCardPile, checkCard)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * A king counts as movable when it is the waste top, or when it is an uncovered tableau card
     * that is not at index 0, so moving it would leave cards behind.
     */
    private static boolean hasMovableKing(KlondikeGameTable gameTable) {
        if (gameTable.getPile(SlotType.Waste).lastElement() != null && gameTable.getPile(SlotType.Waste).lastElement().getNumber() == 13) {
            return true;
        } else {
            Iterator iterator = gameTable.getPiles(SlotType.Tableau).iterator();

            while(iterator.hasNext()) {
                CardPile cp = (CardPile)iterator.next();

                for(int i = 0; i < cp.size(); ++i) {
                    if (!gameTable.isCover(cp.get(i)) && cp.get(i).getNumber() == 13 && i != 0) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * True as soon as any tableau pile has no cards; false when all are occupied or there are no
     * tableau piles.
     */
    private static boolean hasEmptyTableau(KlondikeGameTable gameTable) {
        Iterator iterator = gameTable.getPiles(SlotType.Tableau).iterator();

        CardPile cp;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            cp = (CardPile)iterator.next();
        } while(cp.size() != 0);

        return true;
    }

    /**
     * Tests c against every foundation top under the foundation rule and stops at the first match.
     */
    private static boolean canMoveToFoundation(KlondikeGameTable gameTable, Card c) {
        List foundationPiles = gameTable.getPiles(SlotType.Foundation);
        CardPile foundationPile = null;

        for(int i = 0; i < foundationPiles.size(); ++i) {
            foundationPile = (CardPile)foundationPiles.get(i);
            if (KlondikeRule.canLinkAfter(foundationPile.lastElement(), c, KlondikeRule.LinkRule.Foundation)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Plays the stock and waste through in draw-sized steps and asks stockCardHasMove about each
     * card that would come into play, until the cycle repeats.
     */
    private static boolean hasUsefulDrawCard(KlondikeGameTable gameTable, int drawCount) {
        List drawcard = new Vector();
        List stock = gameTable.getPile(SlotType.Stock);
        List waste = gameTable.getPile(SlotType.Waste);
        // Order is the stock followed by the waste from its top down, so index stock.size() is the
        // current waste top.
        List allDrawCards = new Vector(stock);

        for(int i = 0; i < waste.size(); ++i) {
            allDrawCards.add((Card)waste.get(waste.size() - i - 1));
        }

        if (allDrawCards.size() == 0) {
            return false;
        } else {
            boolean keepDrawing = true;
            int drawIntex;
            // With a non-empty waste the walk starts at the visible waste card; otherwise it
            // starts at the card one draw would expose.
            if (waste.size() > 0) {
                drawIntex = stock.size();
            } else {
                drawIntex = allDrawCards.size() - drawCount;
                if (drawIntex < 0) {
                    drawIntex = 0;
                }
            }

            // Simulate drawing through the stock until a card repeats
            while(keepDrawing) {
                // Trace with five stock cards, an empty waste and drawCount 3: start at index 2,
                // step to -1 and clamp to 0, then wrap to 5 - 3 = 2, which repeats, so cards 2 and
                // 0 are collected.
                if (!drawcard.contains(allDrawCards.get(drawIntex))) {
                    drawcard.add(allDrawCards.get(drawIntex));
                    if (drawIntex > 0) {
                        drawIntex -= drawCount;
                    } else {
                        drawIntex = allDrawCards.size() - drawCount;
                    }

                    if (drawIntex < 0) {
                        drawIntex = 0;
                    }
                } else {
                    keepDrawing = false;
                }
            }

            // The first collected card with a possible move decides the result; an empty playable
            // set returns false.
            Iterator i1 = drawcard.iterator();

            Card stockCard;
            do {
                if (!i1.hasNext()) {
                    return false;
                }

                stockCard = (Card)i1.next();
            } while(!stockCardHasMove(gameTable, stockCard));

            return true;
        }
    }

    /**
     * Builds hints for the waste top only: at most one foundation move and at most one tableau
     * move, dropping the tableau move when the same card already has a foundation move.
     */
    private static List getWasteHints(KlondikeGameTable gameTable, boolean checkStep) {
        List foundationPiles = gameTable.getPiles(SlotType.Foundation);
        List tableauPiles = gameTable.getPiles(SlotType.Tableau);
        Card wasteCard = gameTable.getPile(SlotType.Waste).lastElement();
        // getMovesForCard returns right after the first kept foundation move, so this list holds
        // zero or one step.
        List steps = new Vector(getMovesForCard(gameTable, wasteCard, foundationPiles, SlotType.Foundation, checkStep));
        List s = getMovesForCard(gameTable, wasteCard, tableauPiles, SlotType.Tableau, checkStep);
        List skip = new Vector();
        Iterator i1 = s.iterator();

        while(true) {
            Step step;
            do {
                if (!i1.hasNext()) {
                    i1 = skip.iterator();

                    while(i1.hasNext()) {
                        step = (Step)i1.next();
                        s.remove(step);
                    }

                    if (s.size() > 0) {
                        steps.add(s.get(0)); // Only one tableau destination is kept
                    }
                    return steps;
                }

                step = (Step)i1.next();
            } while(step.getAction() != Step.Action.Move);

            MoveStep ms = (MoveStep)step;

            // Both lists hold moves of the same waste card, so any foundation move causes every
            // tableau move to be skipped. Example: a waste five that fits a foundation and two
            // tableau piles yields only the foundation move.
            Iterator i2 = steps.iterator();

            while(i2.hasNext()) {
                Step step2 = (Step)i2.next();
                if (step2.getAction() == Step.Action.Move) {
                    MoveStep ms2 = (MoveStep)step2;
                    if (ms.getCardId() == ms2.getCardId()) {
                        skip.add(step);
                    }
                }
            }
        }
    }

    /**
     * Checks every card in every tableau column, not just the top ones; a card that can go to a
     * foundation gets only that move, and otherwise it gets its first useful tableau destination.
     */
    private static List getTableauHints(KlondikeGameTable gameTable, boolean checkStep) {
        List steps = new Vector();
        List foundationPiles = gameTable.getPiles(SlotType.Foundation);
        List<CardPile> tp = gameTable.getPiles(SlotType.Tableau);

        Card checkCard;

        // Prepare the list of all cards in all tableau columns
        Vector allTableauCardsOfAllColumns = new Vector();

        // Columns are flattened in table order, so hints come out grouped by column from the first
        // tableau onward.
        for(int i = 0; i < gameTable.getNumberOfTableaus(); ++i) {
            CardPile cPile = tp.get(i);
            allTableauCardsOfAllColumns.addAll(cPile);
        }

        Iterator cardIt = allTableauCardsOfAllColumns.iterator();
        while(cardIt.hasNext()) {
            checkCard = (Card)cardIt.next();

            List f = getMovesForCard(gameTable, checkCard, foundationPiles, SlotType.Foundation, checkStep);
            if (f.size() > 0) {
                steps.addAll(f);
            }
            else {
                // Only the first kept tableau destination is used, which avoids listing the same
                // card once for each pile that would take it.
                List s = getMovesForCard(gameTable, checkCard, tp, SlotType.Tableau, checkStep);
                if (s.size() > 0) {
                    steps.add(s.get(0));
                }
            }
        }
        return steps;
    }

    /**
     * Offers at most one tableau destination for the top card of each foundation, in foundation
     * order.
     */
    private static List getFoundationToTableauHints(KlondikeGameTable gameTable, boolean checkStep) {
        List Fsteps = new Vector();
        List tp = gameTable.getPiles(SlotType.Tableau);

        for(int i = 0; i < gameTable.getNumberOfFoundations(); ++i) {
            CardPile cp = gameTable.getPile(SlotType.Foundation, i);
            List f = getMovesForCard(gameTable, cp.lastElement(), tp, SlotType.Tableau, checkStep);
            if (f.size() > 0) {
                Fsteps.add(f.get(0));
            }
        }

        return Fsteps;
    }

    /**
     * Returns true only for a king aimed at an empty pile when an earlier pile in the same list is
     * also empty, so a king is offered just the first empty column.
     */
    private static boolean isDuplicateEmptyPile(List checkSteps, int pos, Card card) {
        if (((CardPile)checkSteps.get(pos)).size() == 0 && card.getNumber() == 13) {
            for(int j = 0; j < pos; ++j) {
                if (((CardPile)checkSteps.get(j)).size() == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tries the card against every pile in checkSteps in order. When checkStep is true, a move is
     * kept only if isUsefulStep approves it; when false, every legal move is kept.
     */
    private static List getMovesForCard(KlondikeGameTable gameTable, Card card, List checkSteps, SlotType destination, boolean checkStep) {
        Vector steps = new Vector();

        for(int j = 0; j < checkSteps.size(); ++j) {
            if (KlondikeRule.canLinkAfter(gameTable, (CardPile)checkSteps.get(j), card)) {
                // Returning here keeps the moves already collected and skips every later pile,
                // including non-empty ones.
                if (isDuplicateEmptyPile(checkSteps, j, card)) {
                    return steps;
                }

                MoveStep step = createMoveStep(gameTable, card, destination, j);
                if (isUsefulStep(gameTable, step) || !checkStep) {
                    steps.add(step);
                    // A card needs only one foundation, so the search stops at the first kept
                    // foundation move.
                    if (destination == SlotType.Foundation) {
                        return steps;
                    }
                }
            }
        }

        return steps;
    }

    /**
     * Source slot and pile index are read from the table passed in, so a card looked up in a clone
     * gets the clone's position.
     */
    private static MoveStep createMoveStep(KlondikeGameTable gameTable, Card card, SlotType destination, int destPile) {
        int cardId = card.getCardId();
        SlotType lastSlot = gameTable.getSlotTypeByCard(card);
        int lastPile = gameTable.getPileIndexByCard(card, lastSlot);
        return new MoveStep(cardId, lastSlot, lastPile, destination, destPile);
    }

    /**
     * Returns a copy of the table with the step already played; the card is found by id in the
     * copy rather than reused from the source table, and the copy is what gets changed.
     */
    private static KlondikeGameTable cloneTableAfterMove(KlondikeGameTable gameTable, MoveStep step) {
        KlondikeGameTable secondLevelClone = gameTable.cloneTable();
        Card card = secondLevelClone.getCardByCardId(step.getCardId());
        secondLevelClone.moveCard(card, secondLevelClone.getPile(step.getSlotTypeTo(), step.getPileIndexTo()));
        return secondLevelClone;
    }

    /**
     * Returns the lowest foundation top value, or -1 when the moving card should not be
     * considered. Example: tops 3, 5, 4, 2 give level 2; a seven returns 2, while a two or any
     * card at or below 2 returns -1.
     */
    private static int getSafeFoundationLevel(KlondikeGameTable gameTable, boolean[] kingsMoved, Card card) {
        // 14 is above any card number, so any foundation top replaces it; an empty foundation
        // counts as 0.
        int lowestFoundationLevel = 14;
        int[] foundationNumbers = new int[4];

        for(int i = 0; i < gameTable.getNumberOfFoundations(); ++i) {
            CardPile foundation = gameTable.getPile(SlotType.Foundation, i);
            int topValue = foundation.size() == 0 ? 0 : foundation.lastElement().getNumber();
            foundationNumbers[i] = topValue;
            if (topValue < lowestFoundationLevel) {
                lowestFoundationLevel = topValue;
            }
        }

        if (card.getNumber() <= lowestFoundationLevel || card.getNumber() <= 2) {
            return -1;
        }

        // The equality test reads four slots, so it expects exactly four foundations; equal tops
        // at every foundation also return -1.
        if (foundationNumbers[0] == foundationNumbers[1] && foundationNumbers[1] == foundationNumbers[2] && foundationNumbers[2] == foundationNumbers[3]) {
            return -1;
        }

        // Marks the king's block of 13 card ids as moved, the same indexing used by
        // isSequenceBlocked.
        if (card.getNumber() == 13) {
            kingsMoved[card.getCardId() / 13] = true;
        }

        return lowestFoundationLevel;
    }

    /**
     * Judges a tableau move by what it exposes: the card beneath the moving one, or an empty
     * column when the card sits at index 0.
     */
    private static boolean isUsefulTableauMove(KlondikeGameTable gameTable, MoveStep step, Card desiredCard) {
        Card card = gameTable.getCardByCardId(step.getCardId());
        CardPile cardPile = gameTable.getPileByCard(card);

        // Search for the index of the card I care about
        int cardIndex;
        // The card is searched for by object identity, so it must come from this same table.
        for(cardIndex = 0; cardIndex < cardPile.size() && card != cardPile.get(cardIndex); ++cardIndex) {
        }
        if (cardIndex >= cardPile.size()) {
            return false;
        }

        // Special handling if it's at the bottom of the pile
        if (cardIndex <= 0) {
            // Emptying a column is useful only when the card cannot go to a foundation, no column
            // is already empty, a king elsewhere could use the space, no whole column can move
            // instead, and the card is not itself a king.
            return !canMoveToFoundation(gameTable, card)
                    && (!hasEmptyTableau(gameTable))
                    && hasMovableKing(gameTable)
                    && !hasTableauLinkMove(gameTable)
                    && card.getNumber() != 13;

        } else { // The card isn't at the bottom of the pile.
            // Useful if I will release a face down card.
            Card releasedCard = cardPile.get(cardIndex - 1);
            // Exposing a card that isCover reports as covered is worthwhile unless the moving card
            // could go to a foundation instead.
            boolean isReleasedCardCovered = gameTable.isCover(releasedCard);
            if (isReleasedCardCovered) {
                Log.d("HintCount", "releasedCard :" + hintCount);
                return !canMoveToFoundation(gameTable, card);
            }
            //  Otherwise useful only if the released card can then go to a foundation with a useful result
            else {
                // An uncovered released card is played forward on a clone: the move counts only if
                // the released card can then go to a foundation through a move isUsefulMove
                // accepts.
                KlondikeGameTable secondLevelClone = cloneTableAfterMove(gameTable, step);
                List foundationPiles = secondLevelClone.getPiles(SlotType.Foundation);

                for(int i = 0; i < foundationPiles.size(); ++i) {
                    CardPile foundationPile = (CardPile)foundationPiles.get(i);
                    if (KlondikeRule.canLinkAfter(foundationPile.lastElement(), releasedCard, KlondikeRule.LinkRule.Foundation)) {
                        MoveStep tempStep = createMoveStep(secondLevelClone, releasedCard, SlotType.Foundation, i);
                        if (isUsefulMove(secondLevelClone, tempStep, desiredCard)) {
                            return true;
                        }
                    }
                }

                return false;
            }
        }
    }

    /**
     * A foundation move is useful at once when the card outranks desiredCard; otherwise it is
     * played on a clone to see whether it opens another useful foundation move.
     */
    private static boolean isUsefulFoundationMove(KlondikeGameTable gameTable, MoveStep step, Card desiredCard) {
        Card card = gameTable.getCardByCardId(step.getCardId());
        if (card.getNumber() > desiredCard.getNumber()) {
            return true;
        } else {
            KlondikeGameTable secondLevelClone = cloneTableAfterMove(gameTable, step);

            for(int i = 0; i < secondLevelClone.getNumberOfFoundations(); ++i) {
                CardPile foundationPile = secondLevelClone.getPile(SlotType.Foundation, i);
                if (foundationPile.size() != 0) {
                    // For each non-empty foundation, the ids of cards that could follow its top
                    // are looked up, and each is tested on the clone in turn.
                    List cards = KlondikeRule.findIdCanLinkAfter(foundationPile.lastElement(), KlondikeRule.LinkRule.Foundation);
                    Iterator i1 = cards.iterator();
                    while(i1.hasNext()) {
                        int cardId = (Integer)i1.next();
                        Card foundationCard = secondLevelClone.getCardByCardId(cardId);
                        if (KlondikeRule.canLinkAfter(secondLevelClone, foundationPile, foundationCard)) {
                            MoveStep tempStep = createMoveStep(secondLevelClone, foundationCard, SlotType.Foundation, i);
                            if (isUsefulMove(secondLevelClone, tempStep, desiredCard)) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * Looks for a foundation top that could go back to the tableau and be followed by a promising
     * card; the answer comes from the first tableau pile that accepts a non-blocked foundation
     * top.
     */
    private static boolean canPlayFoundationCard(KlondikeGameTable gameTable, Card card, Card desiredCard, int safeLevel, boolean[] kingsMoved) {
        List tp = gameTable.getPiles(SlotType.Tableau);

        for(int i = 0; i < gameTable.getNumberOfFoundations(); ++i) {
            CardPile cp = gameTable.getPile(SlotType.Foundation, i);
            // Foundations with two cards or fewer are never drawn from.
            if (cp.size() > 2) {
                Card foundationCard = cp.lastElement();
                if (!isSequenceBlocked(foundationCard, card, desiredCard, safeLevel, kingsMoved)) {
                    for(int j = 0; j < tp.size(); ++j) {
                        // Unlike in getMovesForCard, a duplicate empty column ends the whole
                        // search with false.
                        if (isDuplicateEmptyPile(tp, j, foundationCard)) {
                            return false;
                        }

                        CardPile targetPile = (CardPile)tp.get(j);
                        if (KlondikeRule.canLinkAfter(gameTable, targetPile, foundationCard)) {
                            MoveStep step = createMoveStep(gameTable, foundationCard, SlotType.Tableau, j);
                            KlondikeGameTable secondLevelClone = cloneTableAfterMove(gameTable, step);
                            List cards = KlondikeRule.findIdCanLinkAfter(foundationCard, KlondikeRule.LinkRule.Tableau);
                            Iterator i1 = cards.iterator();

                            while (i1.hasNext()) {
                                int cardId = (Integer) i1.next();
                                Card checkCard = secondLevelClone.getCardByCardId(cardId);
                                if (isPromisingMove(secondLevelClone, checkCard, desiredCard, safeLevel, kingsMoved)) {
                                    return true;
                                }
                            }

                            // Only the first accepting tableau pile is tried; if none of its
                            // follow-up cards is promising, the method gives up without trying
                            // other piles or foundations.
                            return false;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Runs the look-ahead for a foundation-to-tableau move with the full budget, restarting
     * hintCount from zero.
     */
    private static boolean canRecoverFromFoundation(KlondikeGameTable gameTable, MoveStep step) {
        return isMoveWorthwhileWithLimit(gameTable, step, 0);
    }

    /**
     * Plays the move on a clone and asks whether a card that could follow the moved card then has
     * a useful or promising move.
     */
    private static boolean isMoveWorthwhileWithLimit(KlondikeGameTable gameTable, MoveStep step, int currentVisitCount) {
        // Sets the shared counter to the given starting value, which restarts the budget for the
        // search that called this method. Starting at hintLimit / 4 with a limit of 100 leaves
        // calls numbered 25 to 100 before refusal, 76 in all.
        hintCount = currentVisitCount;
        Card movingCard = gameTable.getCardByCardId(step.getCardId());

        // Check the moving card is not already a safe foundation card
        boolean[] kingsMoved = new boolean[4];
        // A -1 here means the card is low enough, or the foundations even enough, that moving it
        // is rejected.
        int safeFoundationLevel = getSafeFoundationLevel(gameTable, kingsMoved, movingCard);
        if (safeFoundationLevel == -1) {
            return false;
        }

        KlondikeGameTable secondLevelClone = cloneTableAfterMove(gameTable, step);

        // Cards that can be placed on the moving card
        List cardsThatThisCardCanLinkTo = KlondikeRule.findIdCanLinkAfter(movingCard, KlondikeRule.LinkRule.Tableau);

        // Check whether any of those cards can follow the moving card with a useful result
        if (canMoveIdsToTarget(secondLevelClone, step, cardsThatThisCardCanLinkTo, movingCard)) {
            return true;
        }

        // Reached only when canMoveIdsToTarget found nothing; the same candidates are checked with
        // the looser isPromisingMove test.
        return anyCardPromising(secondLevelClone, cardsThatThisCardCanLinkTo, movingCard, safeFoundationLevel, kingsMoved);
    }

    /**
     * Tries each card that could follow the moving card onto the moving card's new pile, and
     * accepts if one such move passes isUsefulMove with the moving card as desiredCard.
     */
    private static boolean canMoveIdsToTarget(KlondikeGameTable secondLevelClone, MoveStep step, List cardsThatThisCardCanLinkTo, Card movingCard) {
        CardPile target = secondLevelClone.getPile(step.getSlotTypeTo(), step.getPileIndexTo());
        Iterator i2 = cardsThatThisCardCanLinkTo.iterator();

        while(i2.hasNext()) {
            int cardId = (Integer)i2.next();
            Card checkCard = secondLevelClone.getCardByCardId(cardId);
            // A candidate that can go to a foundation ends the loop with false, so later
            // candidates are not tried.
            if (canMoveToFoundation(secondLevelClone, checkCard)) {
                return false;
            }
            else if (KlondikeRule.canLinkAfter(secondLevelClone, target, checkCard)) {
                SlotType checkSlot = secondLevelClone.getSlotTypeByCard(checkCard);
                int checkIndex = secondLevelClone.getPileIndexByCard(checkCard, checkSlot);
                MoveStep checkStep = new MoveStep(cardId, checkSlot, checkIndex, step.getSlotTypeTo(), step.getPileIndexTo());
                // The step is built by hand from the candidate's current slot and pile index in
                // the clone, with the destination copied from the original step.
                if (isUsefulMove(secondLevelClone, checkStep, movingCard)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true on the first listed card that isPromisingMove accepts; an empty list gives
     * false.
     */
    private static boolean anyCardPromising(KlondikeGameTable gameTable, List cardsThatThisCardCanLinkTo, Card desiredCard, int safeLevel, boolean[] kingsMoved) {
        Iterator i2 = cardsThatThisCardCanLinkTo.iterator();

        while(i2.hasNext()) {
            int targetID = (Integer)i2.next();
            Card checkCard = gameTable.getCardByCardId(targetID);
            if (isPromisingMove(gameTable, checkCard, desiredCard, safeLevel, kingsMoved)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every call here costs one unit of the shared budget, which is what ends the mutual recursion
     * with the usefulness helpers.
     */
    private static boolean isUsefulMove(KlondikeGameTable gameTable, MoveStep step, Card desiredCard) {
        Card card = gameTable.getCardByCardId(step.getCardId());
        if (isHintLimitReached(gameTable, card)) {
            return false;
        }

        // A waste move counts only when the card is still the top of its pile.
        if (step.getSlotTypeFrom() == SlotType.Waste && gameTable.getPileByCard(card).lastElement() == card) {
            return true;
        } else if (step.getSlotTypeFrom() == SlotType.Tableau) {
            // Moves from any other slot, such as a foundation or the stock, fall to the false
            // branch below.
            return step.getSlotTypeTo() == SlotType.Foundation ? isUsefulFoundationMove(gameTable, step, desiredCard) : isUsefulTableauMove(gameTable, step, desiredCard);
        } else {
            return false;
        }
    }

    /**
     * Asks whether card could be played somewhere that leads on, depending on where it sits;
     * shortCutCard is passed on as the desiredCard of the helpers.
     */
    private static boolean isPromisingMove(KlondikeGameTable gameTable, Card card, Card shortCutCard, int safeLevel, boolean[] kingsMoved) {
        if (isHintLimitReached(gameTable, card)) {
            return false;
        }
        if (card.getNumber() <= safeLevel) { // It's already a safe foundation card. No point moving it again
            return false;
        }

        CardPile currentPile = gameTable.getPileByCard(card);
        SlotType fromSlot = currentPile.getSlotType();
        if (gameTable.getPileByCard(card).lastElement() == card) { // It's the last card in the pile
            if (fromSlot == SlotType.Waste) {
                return true;
            }

            if (fromSlot == SlotType.Tableau) {
                return canPlaceOnTableau(gameTable, card, shortCutCard);
            }

            if (fromSlot == SlotType.Foundation) {
                return canPlaceFoundationCardInTableau(gameTable, card, shortCutCard, safeLevel, kingsMoved);
            }
        }

        // Otherwise try moving a foundation card back to the tableau
        return canPlayFoundationCard(gameTable, card, shortCutCard, safeLevel, kingsMoved);
    }

    /**
     * Tests putting a foundation card back on the tableau and then building on it from the tableau
     * or the waste; twos and lower are never taken off.
     */
    private static boolean canPlaceFoundationCardInTableau(KlondikeGameTable gameTable, Card card, Card desiredCard, int safeLevel, boolean[] kingsMoved) {
        if (card.getNumber() <= 2) {
            return false;
        }

        for(int k = 0; k < gameTable.getNumberOfTableaus(); ++k) {
            CardPile targetCardPile = gameTable.getPile(SlotType.Tableau, k);
            // Only the first tableau pile that accepts the card is tried; the method returns from
            // inside this branch.
            if (KlondikeRule.canLinkAfter(gameTable, targetCardPile, card)) {
                MoveStep step = createMoveStep(gameTable, card, SlotType.Tableau, k);
                KlondikeGameTable secondLevelClone = cloneTableAfterMove(gameTable, step);
                CardPile targetPile = secondLevelClone.getPile(step.getSlotTypeTo(), step.getPileIndexTo());
                List cards = KlondikeRule.findIdCanLinkAfter(card, KlondikeRule.LinkRule.Tableau);
                Iterator i2 = cards.iterator();

                while(i2.hasNext()) {
                    int cardId = (Integer)i2.next();
                    Card checkCard = secondLevelClone.getCardByCardId(cardId);
                    if (KlondikeRule.canLinkAfter(secondLevelClone, targetPile, checkCard)) {
                        MoveStep checkStep = createMoveStep(secondLevelClone, checkCard, step.getSlotTypeTo(), step.getPileIndexTo());
                        SlotType checkSlot = secondLevelClone.getPileByCard(checkCard).getSlotType();
                        // Tableau candidates must pass isUsefulMove; failing ones move on to the
                        // next candidate instead of ending the search.
                        if (checkSlot == SlotType.Tableau) {
                            if (isUsefulMove(secondLevelClone, checkStep, desiredCard)) {
                                return true;
                            }
                            continue;
                        }

                        // A waste card that fits is accepted at once; candidates in other slots
                        // are left for anyCardPromising below.
                        if (checkSlot == SlotType.Waste) {
                            return true;
                        }
                    }
                }
                // Falls back to the looser promising test on the same candidate list and clone.
                return anyCardPromising(secondLevelClone, cards, desiredCard, safeLevel, kingsMoved);
            }
        }

        return false;
    }

    /**
     * Only the first accepting tableau pile is evaluated, so later piles are never considered even
     * if the first move is judged not useful.
     */
    private static boolean canPlaceOnTableau(KlondikeGameTable gameTable, Card card, Card desiredCard) {
        for(int i = 0; i < gameTable.getNumberOfTableaus(); ++i) {
            CardPile tp = gameTable.getPile(SlotType.Tableau, i);
            if (KlondikeRule.canLinkAfter(gameTable, tp, card)) {
                MoveStep step = createMoveStep(gameTable, card, SlotType.Tableau, i);
                return isUsefulMove(gameTable, step, desiredCard);
            }
        }

        return false;
    }

     /**
      * Returns false, letting the caller pull foundationCard back, only when it is no higher than
      * desiredCard, is not exactly safeLevel, and is equal to or one above originCard, with extra
      * rules for kings. Example: foundation 8, origin 7, desired 9, safe level 3 gives false.
      */
     private static boolean isSequenceBlocked(Card foundationCard, Card originCard, Card desiredCard, int safeLevel, boolean[] kingsMoved) {
        if (foundationCard.getNumber() <= desiredCard.getNumber() && foundationCard.getNumber() != safeLevel && (foundationCard.getNumber() - originCard.getNumber() == 1 || foundationCard.getNumber() - originCard.getNumber() == 0)) {
            int ColorCheck = foundationCard.getCardId() / 13;
            // A king whose block of 13 ids is already marked is blocked; kingsMoved is shared
            // through the whole look-ahead, so marks from earlier checks count here.
            if (kingsMoved[ColorCheck] && foundationCard.getNumber() == 13) {
                return true;
            } else if (foundationCard.getNumber() == 13) {
                kingsMoved[ColorCheck] = true;
                // Marks this king and returns the flag of the paired index, 3 minus its own, so
                // index 0 pairs with 3 and 1 with 2.
                return kingsMoved[3 - ColorCheck];
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private static boolean isStockAndWasteEmpty(KlondikeGameTable gameTable) {
        CardPile waste = gameTable.getPile(SlotType.Waste);
        CardPile stock = gameTable.getPile(SlotType.Stock);
        return waste.size() == 0 && stock.size() == 0;
    }

    /**
     * isUsefulStep calls this for tableau moves whose destination is not a foundation; it weighs
     * what the move exposes in the source column.
     */
    private static boolean isUsefulWasteMove(KlondikeGameTable gameTable, MoveStep step) {
        Card card = gameTable.getCardByCardId(step.getCardId());
        CardPile cardPile = gameTable.getPileByCard(card);

        int cardIndex;
        for(cardIndex = 0; cardIndex < cardPile.size() && card != cardPile.get(cardIndex); ++cardIndex) {
        }
        if (cardIndex >= cardPile.size()) {
            return false;
        }

        // At index 0 the move empties the column, which helps only when the card is not a king, no
        // column is already empty and some king could use the space.
        if (cardIndex <= 0) {
            return card.getNumber() != 13 && !hasEmptyTableau(gameTable) && hasMovableKing(gameTable);
        } else {
            Card releasedCard = cardPile.get(cardIndex - 1);
            boolean isReleasedCardCovered = gameTable.isCover(releasedCard);
            // Exposing a card that isCover reports as covered is always counted as useful here.
            if (isReleasedCardCovered) {
                return true;
            }
            else {
                List foundationPiles = gameTable.getPiles(SlotType.Foundation);

                for(int i = 0; i < foundationPiles.size(); ++i) {
                    CardPile foundationPile = (CardPile)foundationPiles.get(i);
                    if (KlondikeRule.canLinkAfter(foundationPile.lastElement(), releasedCard, KlondikeRule.LinkRule.Foundation)) {
                        // Plays both the move and the released card's trip to the first accepting
                        // foundation on clones, then checks whether the released card could come
                        // straight back onto its old column.
                        KlondikeGameTable secondLevelClone = cloneTableAfterMove(gameTable, step);
                        MoveStep secondlevelStep = createMoveStep(secondLevelClone, releasedCard, SlotType.Foundation, i);
                        KlondikeGameTable thirdlevel = cloneTableAfterMove(secondLevelClone, secondlevelStep);
                        CardPile targetPile = thirdlevel.getPile(SlotType.Tableau, step.getPileIndexFrom());
                        // If it cannot return to the source column, the freed foundation play
                        // stands and the move is useful.
                        if (!KlondikeRule.canLinkAfter(targetPile, releasedCard)) {
                            return true;
                        }

                        MoveStep thirdlevelStep = createMoveStep(thirdlevel, releasedCard, SlotType.Tableau, step.getPileIndexFrom());
                        // Otherwise the move is useful only when putting the released card back is
                        // not worthwhile, searched with a quarter of the budget.
                        return !isMoveWorthwhileWithLimit(thirdlevel, thirdlevelStep, hintLimit / 4);
                    }
                }

                return false;
            }
        }
    }

    /**
     * Central filter used by getMovesForCard; draw and recycle steps always pass, and move steps
     * are routed by their source slot.
     */
    private static boolean isUsefulStep(KlondikeGameTable gameTable, Step step) {
        if (step.getAction() != Step.Action.Recycle && step.getAction() != Step.Action.Draw) {
            if (step.getAction() == Step.Action.Move) {
                MoveStep checkStep = (MoveStep)step;
                // Cards from the waste or stock are always worth playing.
                if (checkStep.getSlotTypeFrom() == SlotType.Waste || checkStep.getSlotTypeFrom() == SlotType.Stock) {
                    return true;
                }

                if (checkStep.getSlotTypeFrom() == SlotType.Tableau) {
                    // A tableau card sent to a foundation is checked on a clone for whether it
                    // could come straight back to its column.
                    if (checkStep.getSlotTypeTo() == SlotType.Foundation) {
                        Card checkCard = gameTable.getCardByCardId(checkStep.getCardId());
                        int originCol = checkStep.getPileIndexFrom();
                        KlondikeGameTable secondLevelClone = cloneTableAfterMove(gameTable, checkStep);
                        CardPile origin = secondLevelClone.getPile(SlotType.Tableau, originCol);
                        // If it cannot return to its original column, the foundation move is kept.
                        if (!KlondikeRule.canLinkAfter(origin, checkCard)) {
                            return true;
                        }

                        MoveStep step2 = createMoveStep(secondLevelClone, checkCard, SlotType.Tableau, originCol);
                        // If it can return, the foundation move is kept only when putting it back
                        // would not be worthwhile, so cards that serve better as tableau anchors
                        // stay put.
                        return !isMoveWorthwhileWithLimit(secondLevelClone, step2, hintLimit / 4);
                    }

                    return isUsefulWasteMove(gameTable, checkStep);
                }

                if (checkStep.getSlotTypeFrom() == SlotType.Foundation) {
                    // Moves out of a foundation are kept only when the full look-ahead finds them
                    // worthwhile.
                    return canRecoverFromFoundation(gameTable, checkStep);
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
