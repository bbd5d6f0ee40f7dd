/*
 * Records a single card's move between slot piles as a Step. It holds a card id, the target slot
 * and pile, and optionally the source slot, the source pile and the card's index there. All six
 * fields go to JSON and come back on top of the base fields.
 */
package com.alvolor.solitaireandroid.gameplay.core.step;

import com.alvolor.solitaireandroid.gameplay.core.SlotType;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveStep extends Step {

    private int cardId;
    /**
     * Both slot types default to None, so toJson can call name() even when a shorter constructor
     * leaves them unset.
     */
    private SlotType slotTypeTo = SlotType.None;
    private int pileIndexTo;
    private int pileIndexFrom;
    private int cardIndexFrom;

    private SlotType slotTypeFrom = SlotType.None;

    /**
     * Used by StepFactory, which then fills the fields through deserialize.
     */
    MoveStep() {
    }

    @Override
    public void deserialize(String jsonStr) {
        super.deserialize(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Every key must be present. toJson always writes all six, so a step it wrote reads
            // back whole, but a missing key throws, is printed, and stops the reads after it.
            cardId = jsonObject.getInt("cardId");
            slotTypeTo = SlotType.valueOf(jsonObject.getString("slotTypeTo"));
            pileIndexTo = jsonObject.getInt("pileIndexTo");
            slotTypeFrom = SlotType.valueOf(jsonObject.getString("slotTypeFrom"));
            pileIndexFrom = jsonObject.getInt("pileIndexFrom");
            cardIndexFrom = jsonObject.getInt("cardIndexFrom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCardId() {
        return cardId;
    }

    public int getCardIndexFrom() {
        return cardIndexFrom;
    }

    public int getPileIndexFrom() {
        return pileIndexFrom;
    }

    public int getPileIndexTo() {
        return pileIndexTo;
    }

    public SlotType getSlotTypeFrom() {
        return slotTypeFrom;
    }

    public SlotType getSlotTypeTo() {
        return slotTypeTo;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("cardId", cardId);
            jsonObject.put("slotTypeTo", slotTypeTo.name());
            jsonObject.put("pileIndexTo", pileIndexTo);
            jsonObject.put("slotTypeFrom", slotTypeFrom.name());
            jsonObject.put("pileIndexFrom", pileIndexFrom);
            jsonObject.put("cardIndexFrom", cardIndexFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * With no source given, slotTypeFrom stays None and both from-indices stay 0, and they are
     * written that way to JSON.
     */
    public MoveStep(int cardId, SlotType slotTypeTo, int pileIndexTo) {
        super(Action.Move);
        this.cardId = cardId;
        this.slotTypeTo = slotTypeTo;
        this.pileIndexTo = pileIndexTo;
    }

    /**
     * With this constructor cardIndexFrom stays 0.
     */
    public MoveStep(int cardId, SlotType slotTypeFrom, int pileIndexFrom, SlotType slotTypeTo, int pileIndexTo) {
        super(Action.Move);
        this.cardId = cardId;
        this.slotTypeFrom = slotTypeFrom;
        this.pileIndexFrom = pileIndexFrom;
        this.slotTypeTo = slotTypeTo;
        this.pileIndexTo = pileIndexTo;
    }

    public MoveStep(int cardId, SlotType slotTypeFrom, int pileIndexFrom, int cardIndexFrom, SlotType slotTypeTo, int pileIndexTo) {
        super(Action.Move);
        this.cardId = cardId;
        this.slotTypeFrom = slotTypeFrom;
        this.pileIndexFrom = pileIndexFrom;
        this.cardIndexFrom = cardIndexFrom;
        this.slotTypeTo = slotTypeTo;
        this.pileIndexTo = pileIndexTo;
    }
}
