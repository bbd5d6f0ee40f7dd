/*
 * Turns one JSON event record into a plain object whose public fields are read directly. The opt
 * getters never throw: a missing string key yields an empty string, and a missing or non-numeric
 * int key yields 0.
 */
package com.alvolor.solitaireandroid.models;

import com.alvolor.solitaireandroid.uaevents.UAEventPersistenceType;
import com.alvolor.solitaireandroid.uaevents.UAEventType;

import org.json.JSONObject;

public class UAEvent {
    public String name;
    public UAEventType type;
    public boolean isEnabled;
    public int count;
    public int networkType;
    public String persistenceKey;
    public UAEventPersistenceType persistenceType;
    public boolean shouldLogUserEngaged;
    public String category;

    public UAEvent(JSONObject eventJSON) {
        this.name = eventJSON.optString("pk_name");
        this.type = UAEventType.getUAEventType(eventJSON.optInt("type"));
        // A flag is true only for the value 1; 0, a missing key or any other number gives false.
        this.isEnabled = eventJSON.optInt("isEnabled") == 1;
        this.count = eventJSON.optInt("count");
        this.networkType = eventJSON.optInt("networkType");
        this.persistenceKey = eventJSON.optString("persistenceKey");
        this.persistenceType = UAEventPersistenceType.getUAEventPersistenceType(eventJSON.optInt("persistenceType"));
        this.shouldLogUserEngaged = eventJSON.optInt("shouldLogUserEngaged") == 1;
        this.category = eventJSON.optString("category");
    }
}
