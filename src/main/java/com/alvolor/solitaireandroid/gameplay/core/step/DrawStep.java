package com.alvolor.solitaireandroid.gameplay.core.step;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a draw from the stock: Klondike draws its draw count, Spider deals 10, TriPeaks 1.
 */
public class DrawStep extends Step {
    private int drawCardCount;

    /**
     * Used by StepFactory; the count comes from deserialize.
     */
    DrawStep() {
    }

    public DrawStep(int drawCardCount) {
        super(Action.Draw);
        this.drawCardCount = drawCardCount;
    }

    public int getDrawCardCount() {
        return drawCardCount;
    }

    @Override
    public void deserialize(String jsonStr) {
        super.deserialize(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            drawCardCount = jsonObject.getInt("drawCardCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("drawCardCount", drawCardCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
