/*
 * Holds the state of a two-deck Spider table with ten tableau piles, one stock and eight
 * foundations, and implements dealing, stock draws, revival, per-step undo, copying and
 * persistence on top of GameTable. Both generateNewGame and temporaryLoad set suitNumber and push
 * it into every card through applySuitNumber before any cards are placed. temporarySave and
 * temporaryLoad must agree on one UserDefaults key layout, in which each pile is stored as a run
 * of card ids ended by -1. Undo reverses one recorded Step at a time by dispatching on its action.
 */
package com.alvolor.solitaireandroid.gameplay.spider;

import android.util.Pair;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardInfo;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.CollectStep;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.core.step.TurnoverStep;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.IterateTools;

import java.util.AbstractList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class SpiderGameTable extends GameTable {
    /**
     * Suit mode of the current deal; it is written into each card by applySuitNumber and saved
     * under spider_suit_number, and stays 0 until a game is dealt or loaded.
     */
    private int suitNumber = 0;

    public SpiderGameTable() {
        // Names the key for this mode's seed, so the value temporarySave stores under spider_seed
        // is read back on every construction, including through the copy constructor.
        Key_CurrentSeed = "spider_seed";
        currentSeed = UserDefaults.getLong(Key_CurrentSeed);
    }
    public int getNumberOfFoundations() {
        return 8;
    }

    public int getNumberOfStocks() {
        return 1;
    }

    public int getNumberOfTableaus() {
        return 10;
    }

    @Override
    public int getNumberOfWastes() {
        return 0;
    }

    public int getNumberOfCards() {
        return 104;
    }

    public int getNumberOfCardsPerSuit() {
        return 13;
    }

    ///> newGame and customize
    protected String getGameModeString() {
        return "Spider";
    }


    public SpiderCustomizeSetting.SpiderNumberOfSuit getTableSuit() {
        return SpiderCustomizeSetting.SpiderNumberOfSuit.enumValue(suitNumber);

    }

    /**
     * Runs after each change to suitNumber, on deal and on load, so all cards carry the same suit
     * mode.
     */
    private void applySuitNumber() {
        for (Card c: cards) {
            c.setMaxSuit(suitNumber);
        }
    }

    public GameTable newEmptyTable() {
        return new SpiderGameTable();
    }

    //<
    ///> losable
    public boolean canRevive() {
        //unavailable when any tableau pile is empty
        for (CardPile ps : tableauPiles) {
            if (ps.size() == 0)
                return false;
        }

        return true;
    }

    //moves a card to the bottom of another pile, face down
    private void transferCardCovered(CardPile from, CardPile to, Card cs) {
        // Inserting at index 0 puts the card beneath the target's existing cards, so the target's
        // top card does not change.
        from.remove(cs);
        to.add(0, cs);
        setCover(cs, true);
    }

    @Override
    public Pair<List<Card>, List<Card>> revive() {
        if (!canRevive()) {
            //can't revive
            KaErrorLog.getSharedInstance().logError("revive when can't revive: ", DebugTool.getCallStackString(Thread.currentThread().getStackTrace()) + "\n\n" + toLog());
            DebugTool.assertion("revive when can't revive: Spider");
        }

        // find the smallest pile
        int emptySize = Integer.MAX_VALUE;
        CardPile emptyPile = null;

        // Strict < keeps the first pile with the fewest cards; for sizes 5, 3, 3 the second pile
        // is chosen.
        for (CardPile ps : getPiles(SlotType.Tableau)) {
            int size = ps.size();
            if (size < emptySize) {
                emptySize = size;
                emptyPile = ps;
            }
        }

        if (emptyPile == null) {
            return null;
        }

        // spread its cards over the other piles until it is empty
        int i = 0;
        // Walks the target piles round-robin from index 0, skips the source pile, and gives each
        // pile one randomly chosen card until the source is empty; emptying pile 2 with three
        // cards sends them to piles 0, 1 and 3.
        while (emptyPile.size() > 0) {
            CardPile toPile = getPile(SlotType.Tableau, i++);
            // Wrapping after the increment keeps the index in 0..9, so the walk can circle again
            // when the source holds more than nine cards.
            i %= getNumberOfTableaus();
            if (toPile == emptyPile) continue;

            //transfer one random card from it to the other pile
            Card ts = emptyPile.get(new Random().nextInt(emptyPile.size()));
            transferCardCovered(emptyPile, toPile, ts);
        }
        // The first list stays empty because no card is drawn; the second is getAllCards(), every
        // card on the table.
        List<Card> draws = new Vector<Card>();
        return new Pair<List<Card>, List<Card>>(draws, getAllCards());
    }


    //<
    ///> newGame
    public void drawCard() {
        // Deals the stock's last card face up onto each tableau, pile 0 first, so the stock must
        // hold at least ten cards; undoDraw depends on this order.
        for (int i = 0; i < getNumberOfTableaus(); i++) {
            CardPile ps = getPile(SlotType.Tableau, i);
            setCover(stockPiles.get(0).lastElement(), false);
            moveCard(stockPiles.get(0).lastElement(), ps);
        }
    }

    @Override
    public void generateNewGame(List<Integer> order) {
        super.generateNewGame(order);

        // The suit mode comes from the current settings rather than saved state, and it reaches
        // the cards before any card is placed.
        suitNumber = SettingManager.getInstance().getSpiderSuitOption().getValue();
        applySuitNumber();

        int orderIndex = 0;

        //fill the Tableau
        //first 4 cards is put under 4 tableau
        for (int i = 0; i < 4; i++) {
            Card cs = cards[order.get(orderIndex++)];
            setCover(cs, true);
            tableauPiles.get(i).add(cs);
        }
        //put other cards in tableau
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < getNumberOfTableaus(); j++) {
                Card cs = cards[order.get(orderIndex)];
                // The target pile follows orderIndex rather than j, and orderIndex starts at 4, so
                // each round begins at pile 4 while positions 10..13, 20..23 and so on wrap to
                // piles 0..3; positions 4..53 give every pile five cards.
                tableauPiles.get(orderIndex % getNumberOfTableaus()).add(cs);
                orderIndex++;
                // Rounds 0..3 are covered; round 4, positions 44..53, supplies each pile's top
                // card, and setCover is not called for those cards.
                if (i < 4)
                    setCover(cs, true);
            }
        //put remaining cards in stock
        for (; orderIndex < 104;) {
            Card cs = cards[order.get(orderIndex++)];
            stockPiles.get(0).add(cs);
            setCover(cs, true);
        }
    }


    //<
    ///> game logic
    public boolean canComplete() {
        return false;
    }
    //<
    ///>parser
    public String serialized() {
        return null;
    }

    public void loadFromSerialized(String data) {
    }
    //<

    ///> user default save/load
    @Override
    public void temporaryLoad() {
        super.temporaryLoad();

        // Falls back to 0 when no suit number was saved.
        suitNumber = UserDefaults.getInt("spider_suit_number", 0);
        applySuitNumber();

        // Each pile is read from keys made of pi:index plus spider_tableau, such as
        // 3:0spider_tableau and then 3:1spider_tableau, until the -1 written by temporarySave;
        // each value is used as an index into cards.
        tableauPiles.clear();
        for (int pi = 0; pi < getNumberOfTableaus(); pi++) {
            CardPile ps = new CardPile(SlotType.Tableau, this);
            Vector<Card> list = new Vector<Card>();
            int index = 0;
            int cs = UserDefaults.getInt(pi + ":" + index + "spider_tableau");
            while (cs != -1) {
                list.add(cards[cs]);
                ++index;
                cs = UserDefaults.getInt(pi + ":" + index + "spider_tableau");
            }
            ps.setCards(list);
            tableauPiles.add(ps);
        }

        // Foundations use the same key layout, with spider_foundation as the suffix.
        foundationPiles.clear();
        for (int pi = 0; pi < getNumberOfFoundations(); pi++) {
            CardPile ps = new CardPile(SlotType.Foundation, this);
            Vector<Card> list = new Vector<Card>();
            int index = 0;
            int cs = UserDefaults.getInt(pi + ":" + index + "spider_foundation");
            while (cs != -1) {
                list.add(cards[cs]);
                ++index;
                cs = UserDefaults.getInt(pi + ":" + index + "spider_foundation");
            }
            ps.setCards(list);
            foundationPiles.add(ps);
        }

        stockPiles.clear();
        stockPiles.add(new CardPile(SlotType.Stock, this));
        int i = 0;
        // Stock keys carry only the position, such as 0spider_stock, and pass an explicit default
        // of -1, so a missing key also ends the stock.
        int cs = UserDefaults.getInt(0 + "spider_stock", -1);
        while (cs != -1) {
            stockPiles.get(0).add(getCardByCardId(cs));
            ++i;
            cs = UserDefaults.getInt(i + "spider_stock", -1);
        }

        // Cover state is restored by card id for all cards after every pile has been rebuilt.
        for (int j = 0; j < getNumberOfCards(); ++j) {
            setCover(getCardByCardId(j), UserDefaults.getBoolean(j + "spider_cover"));
        }

        setCurrentSeed(UserDefaults.getLong("spider_seed"));
        UserDefaults.synchronize();
    }

    @Override
    public void temporarySave() {
        super.temporarySave();

        // Nothing below is written when there is no game, so the values saved earlier stay in
        // place.
        if (!isHasGame()) return;

        for (int pi = 0; pi < getNumberOfTableaus(); pi++) {
            List<Card> list = tableauPiles.get(pi);
            int i;
            for (i = 0; i < list.size(); i++) {
                UserDefaults.putInt(pi + ":" + i + "spider_tableau", list.get(i).getCardId());
            }
            // This -1, written just past the last card, stops the matching loop in temporaryLoad;
            // keys left beyond it by an earlier, longer pile remain but are never read.
            UserDefaults.putInt(pi + ":" + i + "spider_tableau", -1);
        }

        for (int pi = 0; pi < getNumberOfFoundations(); pi++) {
            List<Card> list = foundationPiles.get(pi);
            int i;
            for (i = 0; i < list.size(); i++) {
                UserDefaults.putInt(pi + ":" + i + "spider_foundation", list.get(i).getCardId());
            }
            UserDefaults.putInt(pi + ":" + i + "spider_foundation", -1);
        }


        int i;
        for (i = 0; i < stockPiles.get(0).size(); i++) {
            UserDefaults.putInt(i + "spider_stock", stockPiles.get(0).get(i).getCardId());
        }
        UserDefaults.putInt(i + "spider_stock", -1);

        for (int j = 0; j < 104; ++j) {
            UserDefaults.putBoolean(j + "spider_cover", isCover(getCardByCardId(j)));
        }

        UserDefaults.putInt("spider_suit_number", suitNumber);
        UserDefaults.putLong("spider_seed", currentSeed);
        UserDefaults.synchronize();
    }
    //<
    ///> undo
    private void undoCollect(CollectStep s) {
        // Moves cards one at a time from the top of the target back to the source until
        // lastElement yields null, so every card in the target returns, not only those the step
        // recorded.
        CardPile from = getPile(s.getSlotTypeFrom(), s.getPileIndexFrom());
        CardPile to = getPile(s.getSlotTypeTo(), s.getPileIndexTo());

        while (to.lastElement() != null)
            moveCard(to.lastElement(), from);
    }

    private void undoDraw(DrawStep s) {
        CardPile from = stockPiles.get(0);
        // Walks piles 9 down to 0, so pile 0's card, which drawCard took from the stock first,
        // goes back last and ends on top of the stock again.
        for (int i = getNumberOfTableaus() - 1; i >= 0; i--) {
            Card cs = getPile(SlotType.Tableau, i).lastElement();
            setCover(cs, true);
            moveCard(cs, from);
        }
    }

    private void undoMove(MoveStep s) {
        Card cs = getCardByCardId(s.getCardId());
        CardPile to = getPile(s.getSlotTypeFrom(), s.getPileIndexFrom());
        // Moves the card and every card above it in its current pile back to the pile the step
        // came from.
        AbstractList<Card> pile = getPileByCard(cs);
        moveCards(pile, pile.indexOf(cs), to);
    }

    private void undoTurnover(TurnoverStep s) {
        Card cs = getCardByCardId(s.getCardId());
        // Undoing a turnover only covers the card again; the card stays where it is.
        setCover(cs, true);
    }

    public void undo(Step s) {

        Step.Action ac = s.getAction();

        switch (ac) {
            case Draw:
                undoDraw((DrawStep) s);
                break;

            case Collect:
                undoCollect((CollectStep) s);
                break;

            case Move:
                undoMove((MoveStep) s);
                break;

            case Turnover:
                undoTurnover((TurnoverStep) s);
                break;

            // Steps with any other action are ignored.
            default:
                break;
        }
    }

    //<
    ///> game state
    public Iterable<CardInfo> getAllCardIterable() {
        return IterateTools.mergeIterables(getStockIterable(), getTableauIterable(), getFoundationIterable());
    }

    public SpiderGameTable cloneTable() {
        return new SpiderGameTable(this);
    }

    public SpiderGameTable(SpiderGameTable table) {
        this();
        // Only the reference to cards is assigned, so both tables share one cards array; the piles
        // are filled with the source's Card objects.
        cardCover.putAll(table.cardCover);
        cards = table.cards;

        for (int i = 0; i < getNumberOfFoundations(); i++) {
            foundationPiles.get(i).addAll(table.foundationPiles.get(i));
        }
        for (int i = 0; i < getNumberOfTableaus(); i++) {
            tableauPiles.get(i).addAll(table.tableauPiles.get(i));
        }
        for (int i = 0; i < getNumberOfStocks(); i++) {
            stockPiles.get(i).addAll(table.stockPiles.get(i));
        }
        for (Card cs : table.cardCover.keySet()) {
            cardCover.put(cs, table.isCover(cs));
        }
        this.suitNumber = table.suitNumber;
    }

    //<
    ///>for hint
    public void apply(Step step) {
    }

    public List<Step> getAllStep() {
        return null;
    }

    public Step parserBfsHint(Step step) {
        return null;
    }
    //<
    ///>estimate
    public int getEstimateGoalDistance() {
        return 0;
    }
    //<
}
