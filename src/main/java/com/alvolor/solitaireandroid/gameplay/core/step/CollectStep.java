/*
 * Records a collect move from one slot pile to another as a Step, and writes its source and target
 * to JSON and reads them back, alongside the base fields.
 */
package com.alvolor.solitaireandroid.gameplay.core.step;

import com.alvolor.solitaireandroid.gameplay.core.SlotType;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectStep extends Step {
    private SlotType slotTypeFrom;
    private int pileIndexFrom;
    private SlotType slotTypeTo;
    private int pileIndexTo;

    /**
     * Left empty for StepFactory, which then fills the fields through deserialize.
     */
    CollectStep() {
    }

    @Override
    public void deserialize(String jsonStr) {
        super.deserialize(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The base fields are read first by super. A missing key here throws; the exception is
            // printed and this field and the later ones stay unset. An unknown slot name makes
            // valueOf throw IllegalArgumentException, which is not caught.
            slotTypeTo = SlotType.valueOf(jsonObject.getString("slotTypeTo"));
            pileIndexTo = jsonObject.getInt("pileIndexTo");
            slotTypeFrom = SlotType.valueOf(jsonObject.getString("slotTypeFrom"));
            pileIndexFrom = jsonObject.getInt("pileIndexFrom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
            jsonObject.put("slotTypeTo", slotTypeTo.name());
            jsonObject.put("pileIndexTo", pileIndexTo);
            jsonObject.put("slotTypeFrom", slotTypeFrom.name());
            jsonObject.put("pileIndexFrom", pileIndexFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public CollectStep(SlotType slotTypeFrom, int pileIndexFrom, SlotType slotTypeTo, int pileIndexTo) {
        super(Action.Collect);
        // Collect steps are flagged undoNextStep, so Step.allStepCount and Step.allStepToJson
        // leave them out.
        setUndoNextStep(true);
        this.slotTypeFrom = slotTypeFrom;
        this.pileIndexFrom = pileIndexFrom;
        this.slotTypeTo = slotTypeTo;
        this.pileIndexTo = pileIndexTo;
    }
}
