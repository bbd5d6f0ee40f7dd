package com.alvolor.solitaireandroid.gameplay.core.step;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a face-down card turned face up after the move that exposed it. Flagged undoNextStep,
 * so one undo also reverts that move, and Step.allStepCount and allStepToJson leave it out.
 */
public class TurnoverStep extends Step {
    private int cardId;

    /**
     * Used by StepFactory; the fields come from deserialize.
     */
    TurnoverStep() {
    }

    public TurnoverStep(int cardId) {
        super(Action.Turnover);
        setUndoNextStep(true);
        this.cardId = cardId;
    }

    public int getCardId() {
        return cardId;
    }

    @Override
    public void deserialize(String jsonStr) {
        super.deserialize(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            cardId = jsonObject.getInt("cardId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("cardId", cardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
