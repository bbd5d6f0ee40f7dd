/*
 * Holds an immutable snapshot locating a card: the card itself, its index within a pile, the pile
 * index, and the slot type.
 */
package com.alvolor.solitaireandroid.gameplay.core;

public class CardInfo {
    Card card;
    int pileIndex;
    int cardIndex;
    SlotType slotType;

    /**
     * The constructor takes cardIndex before pileIndex. Callers must keep that order, since both
     * are plain ints and a swap would still compile.
     */
    public CardInfo(Card card, int cardIndex, int pileIndex, SlotType slotType) {
        this.card = card;
        this.cardIndex = cardIndex;
        this.pileIndex = pileIndex;
        this.slotType = slotType;
    }

    public Card getCard() {
        return card;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public int getPileIndex() {
        return pileIndex;
    }

    public SlotType getSlotType() {
        return slotType;
    }
}
