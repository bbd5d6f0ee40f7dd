package com.alvolor.solitaireandroid.gameplay.core;

import android.util.Pair;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.system.SpecialEventManager;
import com.alvolor.solitaireandroid.tools.IterateTools;
import com.alvolor.solitaireandroid.tools.LCGRandom;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Base of the four mode tables. It owns the cards (indexed by card id), one pile list per slot
 * type, the face-down flags and the seed of the current deal. Piles and cover flags are keyed by
 * object identity: a pile or card is found with ==, never with equals, because two empty piles
 * are equal as lists.
 *
 * The deal is a pure function of the seed: generateNewGame(seed) shuffles the card ids with
 * LCGRandom and hands the order to the subclass's generateNewGame(List). The seed is also kept in
 * UserDefaults under Key_CurrentSeed, so a table built later (replay, how-to-win) reads it back.
 */
public abstract class GameTable {
    /**
     * Added to a card id in serialized() to mark a face-down card. It is above every card id, so
     * ch % SIMPLE_COVER_OFFSET gives the id back and ch >= SIMPLE_COVER_OFFSET means face down.
     */
    protected static final int SIMPLE_COVER_OFFSET = 128;
    /**
     * Ends a pile in serialized(). It is neither a card id nor a covered card id.
     */
    protected static final char SIMPLE_STRING_EOP = (char) 0xFFFF;

    protected long currentSeed;
    protected String Key_CurrentSeed;
    protected Card[] cards;
    protected Vector<CardPile> tableauPiles;
    protected Vector<CardPile> foundationPiles;
    protected Vector<CardPile> stockPiles;
    protected Vector<CardPile> wastePiles;
    protected HashMap<Card, Boolean> cardCover;
    private boolean hasGame;

    /**
     * Builds every card and one empty pile per slot. The copy constructors of the subclasses rely
     * on these piles existing.
     */
    public GameTable() {
        cards = new Card[getNumberOfCards()];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new Card(i);
        }
        tableauPiles = createPiles(SlotType.Tableau, getNumberOfTableaus());
        foundationPiles = createPiles(SlotType.Foundation, getNumberOfFoundations());
        stockPiles = createPiles(SlotType.Stock, getNumberOfStocks());
        wastePiles = createPiles(SlotType.Waste, getNumberOfWastes());
        cardCover = new HashMap<>();
    }

    private Vector<CardPile> createPiles(SlotType type, int count) {
        Vector<CardPile> piles = new Vector<>();
        for (int i = 0; i < count; i++) {
            piles.add(new CardPile(type, this));
        }
        return piles;
    }

    /* Counts */
    public abstract int getNumberOfCards();

    public abstract int getNumberOfCardsPerSuit();

    public abstract int getNumberOfStocks();

    public abstract int getNumberOfTableaus();

    public abstract int getNumberOfWastes();

    public abstract int getNumberOfFoundations();

    protected abstract String getGameModeString();

    /**
     * Back-to-front drawing order; yields every card exactly once.
     */
    public abstract Iterable<CardInfo> getAllCardIterable();

    /* Game rules implemented per mode */
    public abstract void apply(Step step);

    public abstract void undo(Step step);

    public abstract boolean canRevive();

    public abstract Pair<List<Card>, List<Card>> revive();

    public abstract String serialized();

    public abstract void loadFromSerialized(String serialized);

    public abstract boolean canComplete();

    public abstract List<Step> getAllStep();

    public abstract Step parserBfsHint(Step step);

    public abstract int getEstimateGoalDistance();

    public abstract GameTable cloneTable();

    public abstract GameTable newEmptyTable();

    /* Seed and deal */
    public long getCurrentSeed() {
        return currentSeed;
    }

    /**
     * Also stores the seed under Key_CurrentSeed, where the next table of this mode reads it.
     * UserDefaults stages puts until synchronize, so it is applied here at once.
     */
    public void setCurrentSeed(long seed) {
        currentSeed = seed;
        if (Key_CurrentSeed != null) {
            UserDefaults.putLong(Key_CurrentSeed, seed);
            UserDefaults.synchronize();
        }
    }

    public boolean isHasGame() {
        return hasGame;
    }

    /**
     * The same seed always gives the same card order, and so the same deal.
     */
    public void generateNewGame(long seed) {
        setCurrentSeed(seed);
        generateNewGame(new LCGRandom(seed).getRandomIntegerList(getNumberOfCards()));
    }

    /**
     * Empties every pile and clears the cover flags; the subclass then deals seq (card ids) into
     * the piles.
     */
    public void generateNewGame(List<Integer> seq) {
        for (CardPile pile : getAllPile()) {
            pile.clear();
        }
        cardCover.clear();
        hasGame = true;
        logQuestEventOnGameStart();
    }

    /**
     * Writes the seed; the subclass writes its piles after this.
     */
    public void temporarySave() {
        if (Key_CurrentSeed != null) {
            UserDefaults.putLong(Key_CurrentSeed, currentSeed);
        }
    }

    /**
     * Marks the table as holding a game; the subclass reads its piles after this.
     */
    public void temporaryLoad() {
        hasGame = true;
    }

    /* Piles */
    public Vector<CardPile> getPiles(SlotType slotType) {
        switch (slotType) {
            case Tableau:
                return tableauPiles;
            case Foundation:
                return foundationPiles;
            case Stock:
                return stockPiles;
            case Waste:
                return wastePiles;
            default:
                return new Vector<>();
        }
    }

    public CardPile getPile(SlotType slotType) {
        return getPile(slotType, 0);
    }

    /**
     * Null for SlotType.None or an index outside the slot's piles.
     */
    public CardPile getPile(SlotType slotType, int index) {
        Vector<CardPile> piles = getPiles(slotType);
        if (index < 0 || index >= piles.size()) {
            return null;
        }
        return piles.get(index);
    }

    /**
     * Tableaus, foundations, stocks, then wastes.
     */
    public List<CardPile> getAllPile() {
        List<CardPile> result = new Vector<>();
        result.addAll(tableauPiles);
        result.addAll(foundationPiles);
        result.addAll(stockPiles);
        result.addAll(wastePiles);
        return result;
    }

    public void setTableauPiles(Vector<CardPile> piles) {
        tableauPiles = piles;
    }

    public void setFoundationPiles(Vector<CardPile> piles) {
        foundationPiles = piles;
    }

    public void setStockPiles(Vector<CardPile> piles) {
        stockPiles = piles;
    }

    public void setWastePiles(Vector<CardPile> piles) {
        wastePiles = piles;
    }

    /**
     * The pile holding the card, or null. Null slots (TriPeaks) are passed over.
     */
    public CardPile getPileByCard(Card card) {
        for (CardPile pile : getAllPile()) {
            if (indexOfCard(pile, card) >= 0) {
                return pile;
            }
        }
        return null;
    }

    private static int indexOfCard(List<Card> pile, Card card) {
        for (int i = 0; i < pile.size(); i++) {
            if (pile.get(i) == card) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the pile among the piles of its slot type, or -1.
     */
    public int getPileIndex(CardPile pile) {
        Vector<CardPile> piles = getPiles(pile.getSlotType());
        for (int i = 0; i < piles.size(); i++) {
            if (piles.get(i) == pile) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the pile of the given slot type holding the card, or -1.
     */
    public int getPileIndexByCard(Card card, SlotType slotType) {
        Vector<CardPile> piles = getPiles(slotType);
        for (int i = 0; i < piles.size(); i++) {
            if (indexOfCard(piles.get(i), card) >= 0) {
                return i;
            }
        }
        return -1;
    }

    public SlotType getSlotTypeByCard(Card card) {
        CardPile pile = getPileByCard(card);
        return pile == null ? SlotType.None : pile.getSlotType();
    }

    /**
     * The slot just past the pile's top card.
     */
    public SlotInfo getPileSlotInfo(CardPile pile) {
        return new SlotInfo(pile.getSlotType(), getPileIndex(pile), pile.size());
    }

    /* Cards */
    public Card getCardByCardId(int cardId) {
        return cards[cardId];
    }

    /**
     * A fresh list of every card, by card id; callers may sort it.
     */
    public List<Card> getAllCards() {
        return new Vector<>(Arrays.asList(cards));
    }

    /**
     * Null when the card lies in no pile.
     */
    public CardInfo getCardInfo(Card card) {
        for (SlotType slotType : new SlotType[]{SlotType.Tableau, SlotType.Foundation, SlotType.Stock, SlotType.Waste}) {
            Vector<CardPile> piles = getPiles(slotType);
            for (int pileIndex = 0; pileIndex < piles.size(); pileIndex++) {
                int cardIndex = indexOfCard(piles.get(pileIndex), card);
                if (cardIndex >= 0) {
                    return new CardInfo(card, cardIndex, pileIndex, slotType);
                }
            }
        }
        return null;
    }

    public CardInfo getCardInfo(int cardId) {
        return getCardInfo(getCardByCardId(cardId));
    }

    /**
     * The card and every card above it in its pile, bottom first. Null slots are passed over.
     */
    public List<Card> getTrailingCardListInclusive(int cardId) {
        List<Card> result = new Vector<>();
        Card card = getCardByCardId(cardId);
        CardPile pile = getPileByCard(card);
        if (pile == null) {
            return result;
        }
        for (int i = indexOfCard(pile, card); i < pile.size(); i++) {
            if (pile.get(i) != null) {
                result.add(pile.get(i));
            }
        }
        return result;
    }

    public List<Integer> getTrailingCardIdListInclusive(int cardId) {
        List<Integer> result = new Vector<>();
        for (Card card : getTrailingCardListInclusive(cardId)) {
            result.add(card.getCardId());
        }
        return result;
    }

    public boolean isMultiCards(int cardId) {
        return isMultiCards(getCardByCardId(cardId));
    }

    /**
     * True when moving the card carries other cards with it.
     */
    protected boolean isMultiCards(Card card) {
        return getTrailingCardListInclusive(card.getCardId()).size() > 1;
    }

    /* Iterables */
    private Vector<CardInfo> getCardInfos(SlotType slotType) {
        Vector<CardInfo> cardInfos = new Vector<>();
        Vector<CardPile> piles = getPiles(slotType);
        for (int pileIndex = 0; pileIndex < piles.size(); pileIndex++) {
            CardPile pile = piles.get(pileIndex);
            for (int cardIndex = 0; cardIndex < pile.size(); cardIndex++) {
                Card card = pile.get(cardIndex);
                if (card != null) {
                    cardInfos.add(new CardInfo(card, cardIndex, pileIndex, slotType));
                }
            }
        }
        return cardInfos;
    }

    protected Iterable<CardInfo> getStockIterable() {
        return getCardInfos(SlotType.Stock);
    }

    protected Iterable<CardInfo> getWasteIterable() {
        return getCardInfos(SlotType.Waste);
    }

    protected Iterable<CardInfo> getFoundationIterable() {
        return getCardInfos(SlotType.Foundation);
    }

    protected List<CardInfo> getTableauIterable() {
        return getCardInfos(SlotType.Tableau);
    }

    /**
     * First the tableau cards in deal order (row by row across the piles), then every other card
     * in drawing order. The first list is animated one by one, the second all together.
     */
    public Pair<List<Card>, List<Card>> getDistributeCardSequence() {
        List<Card> tableauCards = new Vector<>();
        int maxSize = 0;
        for (CardPile pile : tableauPiles) {
            maxSize = Math.max(maxSize, pile.size());
        }
        for (int cardIndex = 0; cardIndex < maxSize; cardIndex++) {
            for (CardPile pile : tableauPiles) {
                if (cardIndex < pile.size() && pile.get(cardIndex) != null) {
                    tableauCards.add(pile.get(cardIndex));
                }
            }
        }

        List<Card> restCards = new Vector<>();
        Iterable<CardInfo> rest = IterateTools.mergeIterables(getStockIterable(), getWasteIterable(), getFoundationIterable());
        for (CardInfo cardInfo : rest) {
            restCards.add(cardInfo.getCard());
        }
        return new Pair<>(tableauCards, restCards);
    }

    /* Cover */
    public boolean isCover(Card card) {
        Boolean cover = cardCover.get(card);
        return cover != null && cover;
    }

    public void setCover(Card card, boolean cover) {
        cardCover.put(card, cover);
    }

    /* Moves */
    /**
     * Moves the card and every card above it onto the target pile, keeping their order.
     */
    public void moveCard(Card card, CardPile target) {
        CardPile pile = getPileByCard(card);
        moveCards(pile, indexOfCard(pile, card), target);
    }

    /**
     * Moves from[fromIndex..end] onto the end of target, keeping their order.
     */
    public void moveCards(List<Card> from, int fromIndex, CardPile target) {
        List<Card> tail = from.subList(fromIndex, from.size());
        List<Card> moving = new Vector<>(tail);
        tail.clear();
        target.addAll(moving);
    }

    /**
     * True when the pile's top card is face down.
     */
    public boolean checkNeedUncover(CardPile pile) {
        Card last = pile.lastElement();
        return last != null && isCover(last);
    }

    public void uncoverLastCard(CardPile pile) {
        Card last = pile.lastElement();
        if (last != null) {
            setCover(last, false);
        }
    }

    /**
     * True when the card sits on a face-down card, which its move would expose.
     */
    public boolean ifLastCardWillBeUncovered(Card card) {
        CardPile pile = getPileByCard(card);
        if (pile == null) {
            return false;
        }
        int index = indexOfCard(pile, card);
        return index > 0 && pile.get(index - 1) != null && isCover(pile.get(index - 1));
    }

    public boolean checkCanDrawCard() {
        return stockPiles.size() > 0 && stockPiles.get(0).size() > 0;
    }

    /**
     * Moves the top stock card onto the first waste pile. Its cover flag is left to the caller.
     */
    public void drawCard() {
        moveCard(stockPiles.get(0).lastElement(), wastePiles.get(0));
    }

    /* Debug */
    public String getCardDebugString(Card card) {
        if (card == null) {
            return "--";
        }
        return card.getDebugString() + (isCover(card) ? "*" : "");
    }

    /**
     * One line per pile; face-down cards end with '*'.
     */
    public String toLog() {
        StringBuilder sb = new StringBuilder();
        sb.append(getGameModeString()).append(" seed ").append(currentSeed).append('\n');
        for (SlotType slotType : new SlotType[]{SlotType.Tableau, SlotType.Foundation, SlotType.Stock, SlotType.Waste}) {
            Vector<CardPile> piles = getPiles(slotType);
            for (int i = 0; i < piles.size(); i++) {
                sb.append(slotType.name()).append(i).append(':');
                for (Card card : piles.get(i)) {
                    sb.append(' ').append(getCardDebugString(card));
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /* Quest hooks */
    /**
     * Suits of the foundations already started, by foundation index.
     */
    public List<Card.Suit> getFoundationSuit() {
        List<Card.Suit> suits = new Vector<>();
        for (CardPile pile : foundationPiles) {
            if (pile.size() > 0) {
                suits.add(pile.firstElement().getSuit());
            }
        }
        return suits;
    }

    /**
     * Number of empty tableau piles.
     */
    public int getEmptyPileCount() {
        int count = 0;
        for (CardPile pile : tableauPiles) {
            if (pile.size() == 0) {
                count++;
            }
        }
        return count;
    }

    public boolean checkRequireCardInFoundation(int cardId) {
        return getSlotTypeByCard(getCardByCardId(cardId)) == SlotType.Foundation;
    }

    /**
     * The quests of the active event's current reward; empty when no event runs.
     */
    private List<SpecialEventManager.EventRewardData> getActiveQuests() {
        SpecialEventManager manager = SpecialEventManager.getInstance();
        if (!manager.hasActiveEvent() || manager.getActiveEventList().size() == 0) {
            return new Vector<>();
        }
        int rewardId = manager.getCurrentEventRewardId(manager.getActiveEventList().get(0));
        return manager.getEventRewardDataList(rewardId);
    }

    public void checkAllQuestCondition() {
        for (SpecialEventManager.EventRewardData quest : getActiveQuests()) {
            quest.checkAchievingRequest();
        }
    }

    public void checkAllQuestAchievement() {
        for (SpecialEventManager.EventRewardData quest : getActiveQuests()) {
            quest.checkGameWinCondition();
        }
    }

    public void logQuestEventOnGameEnd() {
        for (SpecialEventManager.EventRewardData quest : getActiveQuests()) {
            quest.endGameLogEvent();
        }
    }

    private void logQuestEventOnGameStart() {
        for (SpecialEventManager.EventRewardData quest : getActiveQuests()) {
            quest.startGameLogEvent();
        }
    }
}
