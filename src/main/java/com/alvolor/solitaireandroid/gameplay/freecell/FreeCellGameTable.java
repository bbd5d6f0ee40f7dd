/*
 * Holds a FreeCell table of 52 cards in eight tableaus, four free cells (waste piles) and four
 * foundations, with no stock. A new game deals a deck order round-robin across the tableaus. The
 * state persists to UserDefaults with one key per card position and a -1 terminator per pile, and
 * temporaryLoad reads back the same format. Undo reverses Move steps only, and revive pushes every
 * free-cell card onto random tableaus.
 */
package com.alvolor.solitaireandroid.gameplay.freecell;

import android.util.Pair;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardInfo;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.IterateTools;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public class FreeCellGameTable extends GameTable {
    public FreeCellGameTable() {
        // The seed is restored from the same "freecell_seed" key that temporarySave writes.
        currentSeed = UserDefaults.getLong("freecell_seed");
        Key_CurrentSeed = "freecell_seed";
    }

    /**
     * Used by cloneTable. The cards array is assigned by reference, and the cover flags plus the
     * cards of every tableau, foundation and free-cell pile are added in order from the source
     * table.
     */
    public FreeCellGameTable(FreeCellGameTable gameTable) {
        this();
        cards = gameTable.cards;
        cardCover.putAll(gameTable.cardCover);
        for (int k = 0; k < tableauPiles.size(); k++) {
            tableauPiles.get(k).addAll(gameTable.tableauPiles.get(k));
        }
        for (int k = 0; k < foundationPiles.size(); k++) {
            foundationPiles.get(k).addAll(gameTable.foundationPiles.get(k));
        }
        for (int k = 0; k < wastePiles.size(); k++) {
            wastePiles.get(k).addAll(gameTable.wastePiles.get(k));
        }
    }

    @Override
    public int getNumberOfCardsPerSuit() {
        return 13;
    }

    @Override
    public int getNumberOfWastes() {
        return 4;
    }

    @Override
    public int getNumberOfTableaus() {
        return 8;
    }

    @Override
    public int getNumberOfStocks() {
        return 0;
    }

    @Override
    public int getNumberOfFoundations() {
        return 4;
    }

    @Override
    public void apply(Step step) {
        // Do nothing
    }

    @Override
    public void undo(Step step) {
        // Only Move steps are reversed; other actions are ignored.
        Step.Action action = step.getAction();
        switch (action) {
            case Move:
                MoveStep moveStep = (MoveStep) step;
                undoMove(moveStep);
                break;
        }
    }

    @Override
    public Iterable<CardInfo> getAllCardIterable() {
        // Iterates free cells first, then foundations, then tableaus.
        return IterateTools.mergeIterables(getWasteIterable(), getFoundationIterable(), getTableauIterable());
    }

    @Override
    public boolean canComplete() {
        return false;
    }

    @Override
    public Step parserBfsHint(Step step) {
        return null;
    }

    @Override
    public List<Step> getAllStep() {
        return null;
    }

    @Override
    public int getEstimateGoalDistance() {
        return 0;
    }

    @Override
    public FreeCellGameTable cloneTable() {
        return new FreeCellGameTable(this);
    }

    @Override
    public GameTable newEmptyTable() {
        return new FreeCellGameTable();
    }

    @Override
    protected String getGameModeString() {
        return "FreeCell";
    }

    /**
     * Inserts at index 0 of the destination rather than appending. revive relies on this
     * placement.
     */
    private void moveCardBetweenPiles(CardPile slotPileFrom, CardPile slotPileTo, Card card) {
        slotPileFrom.remove(card);
        slotPileTo.add(0, card);
    }

    @Override
    public void temporaryLoad() {
        super.temporaryLoad();
        tableauPiles.clear();
        for (int k = 0; k < getNumberOfTableaus(); k++) {
            CardPile slotPile = new CardPile(SlotType.Tableau, this);
            Vector<Card> cards = new Vector<>();
            int index = 0;
            int cardId = UserDefaults.getInt(k + ":" + index + "freecell_tableau");
            while (cardId != -1) {
                index++;
                cards.add(getCardByCardId(cardId));
                cardId = UserDefaults.getInt(k + ":" + index + "freecell_tableau");
            }
            slotPile.setCards(cards);
            tableauPiles.add(slotPile);
        }

        foundationPiles.clear();
        for (int k = 0; k < getNumberOfFoundations(); k++) {
            CardPile slotPile = new CardPile(SlotType.Foundation, this);
            Vector<Card> cards = new Vector<>();
            int index = 0;
            int cardId = UserDefaults.getInt(k + ":" + index + "freecell_foundation");
            while (cardId != -1) {
                index++;
                cards.add(getCardByCardId(cardId));
                cardId = UserDefaults.getInt(k + ":" + index + "freecell_foundation");
            }
            slotPile.setCards(cards);
            foundationPiles.add(slotPile);
        }

        wastePiles.clear();
        for (int k = 0; k < getNumberOfWastes(); k++) {
            CardPile slotPile = new CardPile(SlotType.Waste, this);
            Vector<Card> cards = new Vector<>();
            int index = 0;
            int cardId = UserDefaults.getInt(k + ":" + index + "freecell_waste");
            while (cardId != -1) {
                index++;
                cards.add(getCardByCardId(cardId));
                cardId = UserDefaults.getInt(k + ":" + index + "freecell_waste");
            }
            slotPile.setCards(cards);
            wastePiles.add(slotPile);
        }
        // The seed is restored only after all piles are rebuilt.
        setCurrentSeed(UserDefaults.getLong("freecell_seed"));
    }



    @Override
    public void temporarySave() {
        super.temporarySave();
        do {
            // Nothing FreeCell-specific is saved when no game is dealt.
            if (!isHasGame()) {
                break;
            }
            for (int k = 0; k < getNumberOfTableaus(); k++) {
                List<Card> tableauLine = tableauPiles.get(k);
                int index = 0;
                for (; index < tableauLine.size(); index++) {
                    UserDefaults.putInt(k + ":" + index + "freecell_tableau", tableauLine.get(index).getCardId());
                }
                // The -1 terminator directly after the last card stops temporaryLoad there, so
                // stale higher-index keys from an earlier, longer pile are never read.
                UserDefaults.putInt(k + ":" + index + "freecell_tableau", -1);
            }

            for (int k = 0; k < getNumberOfFoundations(); k++) {
                List<Card> foundationLine = foundationPiles.get(k);
                int index = 0;
                for (; index < foundationLine.size(); index++) {
                    UserDefaults.putInt(k + ":" + index + "freecell_foundation", foundationLine.get(index).getCardId());
                }
                UserDefaults.putInt(k + ":" + index + "freecell_foundation", -1);
            }

            for (int k = 0; k < getNumberOfWastes(); k++) {
                List<Card> wasteLine = wastePiles.get(k);
                int index = 0;
                for (; index < wasteLine.size(); index++) {
                    UserDefaults.putInt(k + ":" + index + "freecell_waste", wasteLine.get(index).getCardId());
                }
                UserDefaults.putInt(k + ":" + index + "freecell_waste", -1);
            }

            // Cover flags are stored per card id, and the data is synchronized once, after every
            // key is written.
            for (int k = 0; k < getNumberOfCards(); k++) {
                Card card = getCardByCardId(k);
                UserDefaults.putBoolean(k + "freecell_cover", isCover(card));
            }
            UserDefaults.putLong("freecell_seed", currentSeed);
            UserDefaults.synchronize();
        } while (false);
    }


    @Override
    public Pair<List<Card>, List<Card>> revive() {
        // When revive isn't allowed, it logs an error with the call stack and table dump and
        // returns two empty lists.
        do {
            if (canRevive()) {
                break;
            }
            KaErrorLog.getSharedInstance().logError("revive when can't revive: ", DebugTool.getCallStackString(Thread.currentThread().getStackTrace()) + "\n\n" + toLog());
            String message = "revive when can't revive: FreeCell";
            DebugTool.assertion(message);
            return new Pair<>(new Vector<Card>(), new Vector<Card>());
        } while (false);
        List<Card> gotoFreshCardList = new Vector<>();
        List<Card> removeFromTableauList = new Vector<>();
        Random random = new Random();
        // The top card of each free cell goes to the front of a randomly chosen tableau.
        // gotoFreshCardList gets that card and then every card of the target tableau, each removed
        // and re-added so it appears once and in its latest position. removeFromTableauList stays
        // empty.
        for (CardPile wastePile : wastePiles) {
            Card card = wastePile.lastElement();
            CardPile tableauPileMoveTo = getPile(SlotType.Tableau, random.nextInt(getNumberOfTableaus()));
            gotoFreshCardList.add(card);
            for (Card moveCard : tableauPileMoveTo) {
                gotoFreshCardList.remove(moveCard);
                gotoFreshCardList.add(moveCard);
            }
            moveCardBetweenPiles(wastePile, tableauPileMoveTo, card);
        }
        return new Pair<>(removeFromTableauList, gotoFreshCardList);
    }

    @Override
    public boolean canRevive() {
        // Revive is allowed only when all four free cells and all eight tableaus hold at least one
        // card.
        for (CardPile wastePile : wastePiles) {
            if (wastePile.size() == 0) {
                return false;
            }
        }
        for (CardPile tableauPile : tableauPiles) {
            if (tableauPile.size() == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void generateNewGame(List<Integer> preMadeDeck) {
        super.generateNewGame(preMadeDeck);
        int currentTableauIndex = 0;
        // preMadeDeck holds indexes into cards, and deck position k goes to tableau k % 8. With 52
        // cards, tableaus 0–3 get seven cards and 4–7 get six.
        for (int k = 0; k < getNumberOfCards(); k++) {
            Card card = cards[preMadeDeck.get(k)];
            tableauPiles.get(currentTableauIndex).add(card);
            currentTableauIndex = (currentTableauIndex + 1) % getNumberOfTableaus();
        }
    }

    private void undoMove(MoveStep step) {
        int cardId = step.getCardId();
        Card card = getCardByCardId(cardId);
        SlotType slotTypeFrom = step.getSlotTypeFrom();
        // Despite its name, this holds the pile index the card came from, which becomes the pile
        // it is moved back to.
        int pileIndexDestination = step.getPileIndexFrom();

        CardPile slotPileFrom = getPile(slotTypeFrom, pileIndexDestination);
        CardPile slotPile = getPileByCard(card);
        int cardIndex = slotPile.indexOf(card);

        // Moves from the card's current index in its present pile to the recorded origin pile.
        moveCards(slotPile, cardIndex, slotPileFrom);
    }

    @Override
    public void loadFromSerialized(String serializedCards) {
    }

    @Override
    public String serialized() {
        return null;
    }

    @Override
    public int getNumberOfCards() {
        return 52;
    }
}
