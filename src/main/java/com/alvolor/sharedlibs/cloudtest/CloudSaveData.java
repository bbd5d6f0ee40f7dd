/*
 * Plain holder for a cloudKaUserId, saveId, JSON payload and timestamp.
 */
package com.alvolor.sharedlibs.cloudtest;

import org.json.JSONObject;

public class CloudSaveData {
	public String cloudKaUserId;
	public String saveId;
	public JSONObject saveData;
	public long timestamp;
}
