/*
 * Base for recorded game steps. Each step holds its action, a running score change and an
 * undoNextStep flag, and converts to and from JSON. Subclasses pass their action to the protected
 * constructor and extend toJson and deserialize with their own keys. The static helpers work on a
 * whole step list and skip any step flagged undoNextStep.
 */
package com.alvolor.solitaireandroid.gameplay.core.step;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Step {
    private Action action;

    public static final String SERIALIZE_STEP = "StepJson";

    public enum Action {None, Draw, Recycle, Move, Turnover, Collect, NullPile}

    private int scoreChange;
    private boolean undoNextStep;

    /**
     * Leaves action null; StepFactory uses it before deserialize sets the action.
     */
    Step() {
    }

    public static int allStepCount(List<Step> stepList) {
        int result = 0;
        for (int i = 0; i < stepList.size(); ++i) {
            if (!stepList.get(i).undoNextStep) {
                ++result;
            }
        }
        return result;
    }

    /**
     * Kept steps go under consecutive keys StepJson0, StepJson1 and so on. For [Move, Collect
     * flagged undoNextStep, Draw], StepJson0 holds the Move and StepJson1 the Draw. Returns null
     * if kept Draw steps disagree on getDrawCardCount. On a JSONException it returns what was
     * built so far.
     */
    public static JSONObject allStepToJson(List<Step> stepList) {
        JSONObject result = new JSONObject();
        int drawCountCache = -1;
        int curIndex = 0;
        try {
            for (int i = 0; i < stepList.size(); ++i) {
                if (!stepList.get(i).undoNextStep) {
                    if (stepList.get(i).getAction() == Action.Draw) {
                        if (drawCountCache == -1) {
                            drawCountCache = ((DrawStep) stepList.get(i)).getDrawCardCount();
                        } else {
                            if (drawCountCache != ((DrawStep) stepList.get(i)).getDrawCardCount()) {
                                return null;

                            }
                        }
                    }
                    result.put(SERIALIZE_STEP + curIndex, stepList.get(i).toJson());
                    ++curIndex;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Adds to the current value, so several changes made within one step sum up.
     */
    public void addScoreChange(int scoreDiff) {
        scoreChange += scoreDiff;
    }

    public Action getAction() {
        return action;
    }

    public int getScoreChange() {
        return scoreChange;
    }

    public boolean isUndoNextStep() {
        return undoNextStep;
    }

    public void setScoreChange(int scoreChange) {
        this.scoreChange = scoreChange;
    }

    public void setUndoNextStep(boolean undoNextStep) {
        this.undoNextStep = undoNextStep;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action.name());
            jsonObject.put("scoreChange", scoreChange);
            jsonObject.put("undoNextStep", undoNextStep);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void deserialize(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            action = Action.valueOf(jsonObject.getString("action"));
            scoreChange = jsonObject.getInt("scoreChange");
            undoNextStep = jsonObject.getBoolean("undoNextStep");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toLog() {
        return toJson().toString();
    }

    protected Step(Action action) {
        this.action = action;
    }
}
