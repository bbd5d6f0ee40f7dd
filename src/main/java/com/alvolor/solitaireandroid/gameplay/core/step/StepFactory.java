/*
 * Builds a Step from JSON by creating an empty subclass for the stored action and letting that
 * subclass read its own fields.
 */
package com.alvolor.solitaireandroid.gameplay.core.step;

import org.json.JSONException;
import org.json.JSONObject;

public class StepFactory {
    public static Step createStepFromJson(JSONObject jsonObject) {
        // Goes through the string form, so both overloads share one parsing path.
        return createStepFromJson(jsonObject.toString());
    }

    public static Step createStepFromJson(String jsonStr) {
        // Stays null when the string can't be parsed or has no action key, since the JSONException
        // is caught and printed.
        Step result = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // An action name outside the enum makes valueOf throw IllegalArgumentException, which
            // is not caught here.
            Step.Action action = Step.Action.valueOf(jsonObject.getString("action"));
            // The action key selects the subclass, and that subclass's deserialize then reads the
            // same string. Only these six actions have a subclass here.
            switch (action) {
                case Move:
                    result = new MoveStep();
                    break;
                case Draw:
                    result = new DrawStep();
                    break;
                case Recycle:
                    result = new RecycleStep();
                    break;
                case Turnover:
                    result = new TurnoverStep();
                    break;
                case Collect:
                    result = new CollectStep();
                    break;
                case NullPile:
                    result = new NullPileStep();
                    break;
                default:
                    break;
            }
            result.deserialize(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
