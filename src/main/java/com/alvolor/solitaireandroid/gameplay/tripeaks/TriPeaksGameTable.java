/*
 * Runs a three-peak solitaire table with one 28-slot tableau pile, one stock and one waste.
 * generateNewGame deals 28 cards to the tableau, 23 to the stock and the 52nd card face-up to the
 * waste. A card moved out of the tableau leaves a null in its slot, so slot indices stay fixed.
 * After every move, checkTurnOver rebuilds each tableau card's cover from the static
 * linkingReference table through TriPeaksRule. temporarySave and temporaryLoad write the piles,
 * covers and seed to UserDefaults under index-prefixed keys, revive rebuilds the stock from waste
 * cards, and undo reverses Move and Draw steps.
 */
package com.alvolor.solitaireandroid.gameplay.tripeaks;

import android.util.Pair;
import android.util.SparseArray;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardInfo;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.IterateTools;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public class TriPeaksGameTable extends GameTable {
    /**
     * store the reference of link cards to be a turn-over card.
     */
    private static SparseArray linkingReference;

    /**
     * store the index of last slot.
     */
    private static List lastSlotIndices;

    /**
     * The static tables are built once and shared by every instance. The seed is read from
     * "tripeaks_seed", while temporaryLoad and temporarySave use "tp_seed".
     */
    public TriPeaksGameTable() {
        initLinkingReference();
        initLastSlotIndices();
        currentSeed = UserDefaults.getLong("tripeaks_seed");
        Key_CurrentSeed = "tripeaks_seed";
    }

    /**
     * The cards array is shared by reference, so both tables hold the same Card objects. The pile
     * contents are appended into the piles that this() prepared, keeping nulls and order, so the
     * tableau slot indices match the source.
     */
    public TriPeaksGameTable(TriPeaksGameTable sourceTable) {
        this();
        this.cards = sourceTable.cards;
        cardCover.putAll(sourceTable.cardCover);
        tableauPiles.get(0).addAll(sourceTable.tableauPiles.get(0));
        stockPiles.get(0).addAll(sourceTable.stockPiles.get(0));
        wastePiles.get(0).addAll(sourceTable.wastePiles.get(0));
    }

    @Override
    public TriPeaksGameTable cloneTable() {
        return new TriPeaksGameTable(this);
    }

    /**
     * Slots 0, 1 and 2 are the three peak tops; getLastSlotCards reads them and checkGameWin
     * treats the game as won once all three are null.
     */
    private static void initLastSlotIndices() {
        if (lastSlotIndices == null) {
            lastSlotIndices = new Vector<>();
            lastSlotIndices.add(0);
            lastSlotIndices.add(1);
            lastSlotIndices.add(2);
        }
    }

    /**
     * Maps a tableau slot to the two slots lying over it, and a card there turns face-up only when
     * both are null. For example, slot 4 waits on slots 10 and 11, and slot 10 waits on 19 and 20.
     * Slots 18 to 27 have no entry, so checkCanTurnOver treats them as always open, matching
     * generateNewGame covering only slots 0 to 17.
     */
    private static void initLinkingReference() {
        if (linkingReference==null) {
            linkingReference = new SparseArray<>();
            linkingReference.put(0, new int[]{3, 4});
            linkingReference.put(1, new int[]{5, 6});
            linkingReference.put(2, new int[]{7, 8});
            linkingReference.put(3, new int[]{9, 10});
            linkingReference.put(4, new int[]{10, 11});
            linkingReference.put(5, new int[]{12, 13});
            linkingReference.put(6, new int[]{13, 14});
            linkingReference.put(7, new int[]{15, 16});
            linkingReference.put(8, new int[]{16, 17});
            linkingReference.put(9, new int[]{18, 19});
            linkingReference.put(10, new int[]{19, 20});
            linkingReference.put(11, new int[]{20, 21});
            linkingReference.put(12, new int[]{21, 22});
            linkingReference.put(13, new int[]{22, 23});
            linkingReference.put(14, new int[]{23, 24});
            linkingReference.put(15, new int[]{24, 25});
            linkingReference.put(16, new int[]{25, 26});
            linkingReference.put(17, new int[]{26, 27});
        }
    }

    /**
     * Move a sub list from the original pile to another pile with a reverse order.
     * 将源 list 中指定区间的牌移动到另一个 list 中，并反向。
     *
     * @param source 源 list
     * @param from   要移动的牌的起始下标（原）
     * @param to     要移动的牌的结束下标（原）
     * @param dest   目标 list
     */
    private void moveSubListReversed(List source, int from, int to, List dest) {
        // subList is a live view, so the copy runs from its end backwards and clearing it
        // afterwards removes the range from source. For example, source [a,b,c,d] with from 1 and
        // to 4 appends d, c, b to dest and leaves [a].
        List sublist = source.subList(from, to);
        for (int i = sublist.size() - 1; i >= 0; i--) {
            dest.add(sublist.get(i));
        }
        // This must come after the copy loop; clearing first would empty the view before anything
        // was copied.
        sublist.clear();
    }

    /**
     * Moves everything from index from to the end, so the old last element becomes the first one
     * appended to dest.
     */
    private void moveTailReversed(List source, int from, List dest) {
        int size = source.size();
        moveSubListReversed(source, from, size, dest);
    }

    /**
     * Set the cover property of the specified cards.
     *
     * @param iterator iterator of a pile of cards
     * @param from     start index (include)
     * @param to       end index (exclude)
     * @param cover    cover or not
     */
    private void setCoverRange(List iterator, int from, int to, boolean cover) {
        // The range is half-open, from inclusive and to exclusive, so from == to changes nothing.
        List subList = iterator.subList(from, to);
        for (Object aSubList : subList) {
            Card card = (Card) aSubList;
            setCover(card, cover);
        }
    }

    /**
     * Deal the tableau, the stock and the first waste card.
     */
    @Override
    public void generateNewGame(List<Integer> cardIds) {
        super.generateNewGame(cardIds);

        // The index i carries over from the tableau loop into the stock loop, so the ids are
        // consumed in order: positions 0 to 27 go to the tableau, 28 to 50 to the stock, and 51 to
        // the waste.
        int i = 0;

        // deal the tableau
        while (i < 28) {
            Card c = cards[cardIds.get(i)];
            tableauPiles.get(0).add(c);
            // Only the 18 slots that appear as keys in linkingReference start face-down.
            if (i < 18)
                setCover(c, true);
            i++;
        }

        // deal the stock; the last card goes to the waste
        while (i < getNumberOfCards() - 1) {
            Card c = cards[cardIds.get(i)];
            stockPiles.get(0).add(c);
            setCover(c, true);
            i++;
        }
        // The waste card is never covered, so it is the first target a tableau card must link to.
        wastePiles.get(0).add(cards[cardIds.get(i)]);
    }

    /**
     * move card (to specified index)
     *
     * @param card   card
     * @param target pile
     * @param toIndex to index
     * */
    public void moveCard(Card card, CardPile target, int toIndex) {
        // Writes the card into an existing slot with set instead of appending, which is how
        // undoMove puts a card back into its null tableau slot. toIndex must be below
        // target.size().
        CardPile pile = this.getPileByCard(card);

        pile.remove(card);
        target.set(toIndex, card);

        checkTurnOver();
    }
    
    @Override
    public void moveCard(Card card, CardPile target) {
        CardPile pile = this.getPileByCard(card);
        // Tableau cards are replaced by null so the 28 slot positions, and the linkingReference
        // indices built on them, stay valid. Other piles simply shrink.
        if (pile.getSlotType() == SlotType.Tableau) {
            pile.removeCardToNull(card);
            target.add(card);
        } else {
            pile.remove(card);
            target.add(card);
        }
        checkTurnOver();
    }

    /**
     * Covers are recomputed for every non-null tableau card on each call, so they can flip back to
     * covered as well, for example after an undo returns an overlapping card.
     */
    public void checkTurnOver() {
        Vector<CardInfo> cardInfos = getTableauIterable();
        for (CardInfo cardInfo : cardInfos) {
            // 正面是否可以被点击
            setCover(cardInfo.getCard(), !TriPeaksRule.checkCanTurnOver(this, cardInfo));
        }
    }

    @Override
    public int getNumberOfTableaus() {
        return 1;
    }

    @Override
    public int getNumberOfWastes() {
        return 1;
    }

    @Override
    public int getNumberOfStocks() {
        return 1;
    }

    @Override
    public int getNumberOfFoundations() {
        return 0;
    }

    /**
     * Keeps null slots so that list position equals tableau slot index, which checkCanTurnOver
     * relies on when it looks up linkingReference positions.
     */
    public Vector<CardInfo> getTableauIterableWithNullObject() {
        Vector<CardInfo> cardInfos = new Vector<>();
        for (int pileIndex = 0; pileIndex < tableauPiles.size(); pileIndex++) {
            CardPile cardPile = tableauPiles.get(pileIndex);
            for (int cardIndex = 0; cardIndex < cardPile.size(); cardIndex++) {
                Card card = cardPile.get(cardIndex);
                cardInfos.add(new CardInfo(card, cardIndex, pileIndex, SlotType.Tableau));
            }
        }
        return cardInfos;
    }

    /**
     * get the card index and card maps for linked cards
     * */
    public SparseArray<int[]> getLinkingReference() {
        return linkingReference;
    }

    @Override
    protected Vector<CardInfo> getTableauIterable() {
        Vector<CardInfo> cardInfos = new Vector<>();
        for (int pileIndex = 0; pileIndex < tableauPiles.size(); pileIndex++) {
            CardPile cardPile = tableauPiles.get(pileIndex);
            for (int cardIndex = 0; cardIndex < cardPile.size(); cardIndex++) {
                Card card = cardPile.get(cardIndex);
                if (card != null) {
                    cardInfos.add(new CardInfo(card, cardIndex, pileIndex, SlotType.Tableau));
                }
            }
        }
        return cardInfos;
    }

    @Override
    public Iterable<CardInfo> getAllCardIterable() {
        return IterateTools.mergeIterables(getStockIterable(),
                getWasteIterable(),
                getTableauIterable());
    }

    public List<Card> getLastSlotCards() {
        List<Card> cards = new Vector<>();
        // With no game, an empty list is returned. Otherwise the three peak slots are returned,
        // including nulls for cleared peaks.
        if (isHasGame()) {
            for (int index : (List<Integer>) lastSlotIndices) {
                cards.add(tableauPiles.get(0).get(index));
            }
        }
        return cards;
    }

    /**
     * get the uncovered cards in tableau
     * */
    public List<Card> getFrontCards() {
        List<Card> tableauFrontCards = new Vector<>();
        for (Card card : tableauPiles.get(0)) {
            // Empty slots are null and must be filtered out before isCover is called.
            if (card != null && !this.isCover(card)) {
                tableauFrontCards.add(card);
            }
        }
        return tableauFrontCards;
    }

    @Override
    protected boolean isMultiCards(Card card) {
        return false;
    }

    @Override
    public int getNumberOfCardsPerSuit() {
        return 13;
    }

    @Override
    public int getNumberOfCards() {
        return 52;
    }

    @Override
    protected String getGameModeString(){
        return "TriPeak";
    }
    @Override
    public GameTable newEmptyTable() {
        return new TriPeaksGameTable();
    }

    @Override
    public void temporaryLoad() {
        super.temporaryLoad();
        CardPile cardPile;
        int temp;
        int i;
        cardPile = tableauPiles.get(0);
        cardPile.clear();

        // Each of the 28 slots has its own key, and -1 (also the default for a missing key)
        // restores the slot as null, which keeps the slot positions.
        for (i = 0; i < 28; i++) {
            temp = UserDefaults.getInt(i + "tp_tableau", -1);
            if (temp != -1) {
                cardPile.add(getCardByCardId(temp));
            } else {
                cardPile.add(null);
            }
        }
        cardPile = wastePiles.get(0);
        cardPile.clear();
        i = 0;
        // Waste ids are read from index 0 upward until the first -1, either the end marker written
        // by temporarySave or a missing key.
        for (temp = UserDefaults.getInt(i + "tp_waste", -1); temp != -1; temp = UserDefaults.getInt(i + "tp_waste", -1)) {
            cardPile.add(getCardByCardId(temp));
            i++;
        }

        cardPile = stockPiles.get(0);
        cardPile.clear();
        i = 0;
        for (temp = UserDefaults.getInt(i + "tp_stock", -1); temp != -1; temp = UserDefaults.getInt(i + "tp_stock", -1)) {
            cardPile.add(getCardByCardId(temp));
            i++;
        }

        // set covers
        boolean isCover;
        // Covers are stored by card id 0 to 51, not by pile position.
        for (i = 0; i < getNumberOfCards(); i++) {
            isCover = UserDefaults.getBoolean(i + "tp_cover");
            setCover(getCardByCardId(i), isCover);
        }
        setCurrentSeed(UserDefaults.getLong("tp_seed"));
        UserDefaults.synchronize();
    }

    @Override
    public void temporarySave() {
        super.temporarySave();
        // With no game nothing is written, so keys from an earlier save stay as they were.
        if (!this.isHasGame()) {
            return;
        }

        Card card;
        int i;
        for (i = 0; i < 28; i++) {
            card = tableauPiles.get(0).get(i);
            if (card != null) {
                UserDefaults.putInt(i + "tp_tableau", card.getCardId());
            } else {
                UserDefaults.putInt(i + "tp_tableau", -1);
            }
        }
        for (i = 0; i < wastePiles.get(0).size(); i++) {
            card = wastePiles.get(0).get(i);
            UserDefaults.putInt(i + "tp_waste", card.getCardId());
        }
        // Writes -1 at index == size as the end marker. A longer earlier save may leave higher
        // keys behind, but temporaryLoad stops at this marker.
        UserDefaults.putInt(i + "tp_waste", -1);

        for (i = 0; i < stockPiles.get(0).size(); i++) {
            card = stockPiles.get(0).get(i);
            UserDefaults.putInt(i + "tp_stock", card.getCardId());
        }
        UserDefaults.putInt(i + "tp_stock", -1);

        for (i = 0; i < getNumberOfCards(); i++) {
            card = getCardByCardId(i);
            boolean isCover = isCover(card);
            UserDefaults.putBoolean(i + "tp_cover", isCover);
        }
        UserDefaults.putLong("tp_seed", currentSeed);
        UserDefaults.synchronize();
    }

    /**
     * Sets the top waste card aside, empties the stock into the waste, then picks a random earlier
     * waste card that some front card can link to. If one exists, it becomes the top of a new
     * stock of config-value plus old-stock-size cards, filled with random waste cards. For
     * example, a config value of 3 and 2 stock cards give 5. If none qualifies, an empty pair is
     * returned, and the stock has already been moved into the waste by then.
     */
    @Override
    public Pair<List<Card>, List<Card>> revive() {
        Random rnd = new Random();

        // The copy is taken before the stock is moved, so only cards that were already in the
        // waste can become the guaranteed playable card.
        Vector<Card> wasteCards = new Vector<>(wastePiles.get(0));
        Card targetCard = wasteCards.lastElement();
        wasteCards.remove(targetCard);
        int numberOfStockCards = ConfigManager.getInstance().getIntConfig
                ("GameConfig", "triPeaksReviveCards", "value") + stockPiles.get(0).size();
    

        while (stockPiles.get(0).size() > 0) {
            moveCard(stockPiles.get(0).lastElement(), wastePiles.get(0));
        }

        Card possibleCard = null;
        while (wasteCards.size() != 0) {
            // pick a random waste card that some front card can link to
            possibleCard = wasteCards.get(rnd.nextInt(wasteCards.size()));
            wasteCards.remove(possibleCard);

            if (TriPeaksRule.hasCardCanMoveToTargetCard(this, possibleCard)) {
                break;
            } else {
                possibleCard = null;
            }
        }
        if (possibleCard == null) {
            Log.d("Revive", "no more move after revive");
            Vector<Card> tempVector = new Vector<>();
            return new Pair<>(tempVector,tempVector);
        }

        // Choose random cards from pile and move them into stock
        Vector<Card> tableauCards = new Vector<>(wastePiles.get(0));
        tableauCards.remove(possibleCard);
        tableauCards.remove(targetCard);

        Vector<Card> reviveCards = new Vector<>();
        reviveCards.add(possibleCard);

        int temp = ConfigManager.getInstance().getIntConfig
                ("GameConfig", "triPeaksRevivePreventRepeatRetry", "value");

        for (int i = 0; i < numberOfStockCards - 1; i++) {
            int retryCount = 0;
            while (true) {
                Card card = tableauCards.get(rnd.nextInt(tableauCards.size()));
                retryCount++;
                boolean condition = reviveCards.contains(card);
                if (condition && retryCount < temp) {
                    continue;
                }
                reviveCards.add(card);
                // Each chosen card leaves the pool, so cards are drawn without replacement.
                tableauCards.remove(card);
                break;
            }
        }

        List<Card> returnedStockCards = new Vector<>();
        // Moving in reverse puts reviveCards[0], the linkable card, into the stock last, so it
        // ends up as the stock's last element. The cover is set after moveCard because
        // checkTurnOver only touches tableau cards.
        for (int i = numberOfStockCards - 1; i >= 0; i--) {
            returnedStockCards.add(reviveCards.get(i));
            moveCard(reviveCards.get(i), stockPiles.get(0));
            setCover(reviveCards.get(i), true);
        }

        // Moving the kept card again makes it the waste's last element and face-up. The second
        // list holds every waste card left, including that card.
        tableauCards.add(targetCard);
        moveCard(targetCard, wastePiles.get(0));
        setCover(targetCard, false);
        return new Pair<>(returnedStockCards, tableauCards);
    }

    @Override
    public boolean canRevive() {
        Vector<Card> wasteCards = new Vector<>(wastePiles.get(0));

        // Needs more waste cards than the configured revive count; with a value of 3, a waste of 3
        // cards returns false.
        int reviveMinimumCards = ConfigManager.getInstance().getIntConfig
                ("GameConfig", "triPeaksReviveCards", "value");
        if (wasteCards.size() <= reviveMinimumCards) {
            return false;
        }
        for (Card card : wasteCards) {
            // The top waste card is excluded because revive keeps it as the waste top and never
            // picks it.
            if (card != wasteCards.lastElement() && TriPeaksRule.hasCardCanMoveToTargetCard(this, card)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getEstimateGoalDistance() {
        return 0;
    }

    @Override
    public boolean canComplete() {
        return false;
    }

    @Override
    public void undo(Step step) {
        Step.Action action = step.getAction();
        switch (action) {
            case Move:
                undoMove((MoveStep) step);
                break;
            case Draw:
                undoDraw((DrawStep) step);
                break;
            default:
                break;
        }
    }

    private void undoDraw(DrawStep step) {
        CardPile waste = wastePiles.get(0);
        CardPile stock = stockPiles.get(0);
        int i = 0;
        int drawSize = step.getDrawCardCount();
        // If the recorded draw is larger than the waste, i stays 0 and the whole waste returns.
        // For example, with a waste of 5 and a draw of 1, i is 4, so only the last card is covered
        // and moved back.
        if (drawSize <= waste.size()) {
            i = waste.size() - drawSize;
        }
        setCoverRange(waste, i, waste.size(), true);
        // The tail is reversed on the way back, so the waste's last card lands first in the stock.
        moveTailReversed(waste, i, stock);
    }

    private void undoMove(MoveStep step) {
        // The card goes back to the exact recorded index of its source pile; for the tableau this
        // refills the null slot, and moveCard then re-covers the cards it overlaps.
        Card card = this.getCardByCardId(step.getCardId());
        CardPile source = getPile(step.getSlotTypeFrom(), step.getPileIndexFrom());
        moveCard(card, source, step.getCardIndexFrom());
    }

    @Override
    public void apply(Step step){}

    @Override
    public Step parserBfsHint(Step hint){
        return null;
    }

    @Override
    public List<Step> getAllStep() {
        return null;
    }

    @Override
    public void loadFromSerialized(String serialized){}

    @Override
    public String serialized() {
        return null;
    }
}
