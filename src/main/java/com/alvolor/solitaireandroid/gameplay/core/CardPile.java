/*
 * A card list for one table slot. It makes sure every added card is the same instance that its
 * GameTable returns for that id, and it records an optional pending suit.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.tools.DebugTool;

import java.util.Collection;
import java.util.Vector;

/**
 * Extends Vector, so the inherited methods stay available. Only the add and addAll overloads below
 * canonicalize their cards.
 */
public class CardPile extends Vector<Card> {

    private SlotType slotType;
    private Card.Suit pendingSuit;
    private GameTable gameTable;

    public CardPile(SlotType type, @NonNull GameTable gameTable) {
        super();
        slotType = type;
        this.gameTable = gameTable;
    }

    @Nullable
    public Card.Suit getPendingSuit() {
        return pendingSuit;
    }

    public SlotType getSlotType() {
        return slotType;
    }

    /**
     * Blanks the slot instead of removing it, so the size and the other cards' positions stay the
     * same. A card not in the pile makes indexOf return -1, and setElementAt then throws
     * ArrayIndexOutOfBoundsException.
     */
    public void removeCardToNull(Card card) {
        setElementAt(null, this.indexOf(card));
    }

    public void setCards(Vector<Card> cards) {
        clear();
        // Goes through the overridden addAll, so each incoming card is canonicalized.
        addAll(cards);
    }

    public void setPendingSuit(Card.Suit pendingSuit) {
        this.pendingSuit = pendingSuit;
    }

    /**
     * Null passes through unchanged. A card object that is not the table's own instance for its id
     * is logged, asserted, and swapped for the table's instance, so piles never hold duplicate
     * card objects.
     */
    private Card toTableCard(Card card) {
        if (card == null) return null;

        if (gameTable.getCardByCardId(card.getCardId()) != card) {
            KaErrorLog.getSharedInstance().logError("Add card with not table card", DebugTool.getCallStackString(Thread.currentThread().getStackTrace()));
            DebugTool.assertion("Add card with not table card: " + card.getCardId());
            card = gameTable.getCardByCardId(card.getCardId());
        }

        return card;
    }

    /**
     * Returns null when the pile is empty, instead of throwing NoSuchElementException like Vector
     * does.
     */
    @Override
    public synchronized Card firstElement() {
        if (this.size() > 0) {
            return super.firstElement();
        }

        return null;
    }

    /**
     * Like firstElement, returns null on an empty pile.
     */
    @Override
    public synchronized Card lastElement() {
        if (this.size() > 0) {
            return super.lastElement();
        }

        return null;
    }

    @Override
    public synchronized boolean add(Card card) {
        return super.add(toTableCard(card));
    }

    @Override
    public void add(int index, Card card) {
        super.add(index, toTableCard(card));
    }

    @Override
    public synchronized boolean addAll(Collection<? extends Card> c) {
        // Builds a converted copy first, so super.addAll only ever sees table instances.
        Vector<Card> cards = new Vector<Card>();
        for (Card card : c) {
            cards.add(toTableCard(card));
        }

        return super.addAll(cards);
    }

    @Override
    public synchronized boolean addAll(int index, Collection<? extends Card> c) {
        Vector<Card> cards = new Vector<Card>();
        for (Card card : c) {
            cards.add(toTableCard(card));
        }

        return super.addAll(index, cards);
    }

    /**
     * An int argument selects this overload rather than add(Card). The card is looked up by id, so
     * the check in toTableCard then passes.
     */
    public void add(int cardId) {
        add(gameTable.getCardByCardId(cardId));
    }

    /**
     * Inserts by id at the given position, using the same lookup as add(int).
     */
    public void add(int index, int cardId) {
        add(index, gameTable.getCardByCardId(cardId));
    }
}
