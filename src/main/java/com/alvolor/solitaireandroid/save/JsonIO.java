/*
 * Lets an object reload its state from JSON and write it back out.
 */
package com.alvolor.solitaireandroid.save;

import org.json.JSONObject;

public interface JsonIO {
    void update(JSONObject json);
    JSONObject getJSON();
}
