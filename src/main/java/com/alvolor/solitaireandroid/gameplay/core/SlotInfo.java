package com.alvolor.solitaireandroid.gameplay.core;

/**
 * A place on the table: slot type, pile index and card index within the pile.
 */
public class SlotInfo implements Cloneable {
    private SlotType slotType;
    private int pileIndex;
    private int cardIndex;

    public SlotInfo(SlotType slotType, int pileIndex, int cardIndex) {
        this.slotType = slotType;
        this.pileIndex = pileIndex;
        this.cardIndex = cardIndex;
    }

    public SlotInfo(CardInfo cardInfo) {
        this(cardInfo.getSlotType(), cardInfo.getPileIndex(), cardInfo.getCardIndex());
    }

    public SlotType getSlotType() {
        return slotType;
    }

    public int getPileIndex() {
        return pileIndex;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    @Override
    public SlotInfo clone() {
        return new SlotInfo(slotType, pileIndex, cardIndex);
    }
}
