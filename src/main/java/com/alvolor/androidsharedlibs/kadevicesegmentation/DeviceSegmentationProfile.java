/*
 * Builds one segmentation profile from a JSON object: ID, enabled flag, condition type and value,
 * a list of disabled features and a priority. Missing or unreadable fields fall back to defaults.
 */
package com.alvolor.androidsharedlibs.kadevicesegmentation;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class DeviceSegmentationProfile {
	protected String profileID = "";
	protected boolean profileEnabled = false;
	protected int profilePriority = -1;

	protected DeviceSegmentationCondition profileConditionType;
	protected String profileConditionValue = "";

	protected ArrayList<String> profileDisabledFeatures = new ArrayList<>();

	public DeviceSegmentationProfile(JSONObject profile)
	{
		// PROFILE:
		profileID = SegmentationJsonReader.getStringOrDefault(
				profile, DeviceSegmentationConstants.ID, ""
		);
		// Enabled only when the field reads as the string "1".
		profileEnabled = SegmentationJsonReader.getStringOrDefault(
				profile, DeviceSegmentationConstants.ENABLED, ""
		).equals("1");

		// CONDITION:
		String conditionTypeString = SegmentationJsonReader.getStringOrDefault(
				profile, DeviceSegmentationConstants.CONDITION_TYPE,"UNDEFINED"
		);
		profileConditionType = DeviceSegmentationCondition.fromValue(conditionTypeString);
		// Defaults to "-1" and is kept as text; the manager parses it according to the condition
		// type.
		profileConditionValue = SegmentationJsonReader.getStringOrDefault(
				profile, DeviceSegmentationConstants.CONDITION_VALUE,"-1"
		);

		// FEATURES:
		String disabledString = SegmentationJsonReader.getStringOrDefault(
				profile, DeviceSegmentationConstants.DISABLED_FEATURES,""
		);

		// Split on commas without trimming; an empty string gives a list with one empty entry.
		profileDisabledFeatures = new ArrayList<> (Arrays.asList (disabledString.split(",")));
		// -1 marks the profile as unprioritized, which the manager keeps alongside the top
		// prioritized match.
		profilePriority = SegmentationJsonReader.getIntOrDefault(
				profile, DeviceSegmentationConstants.PRIORITY,-1
		);
	}

	public DeviceSegmentationCondition getProfileConditionType() {
		return profileConditionType;
	}

	public String getProfileConditionValue() {
		return profileConditionValue;
	}

	public ArrayList<String> getProfileDisabledFeatures() {
		return profileDisabledFeatures;
	}

	public String getProfileID() {
		return profileID;
	}

	public int getProfilePriority() {
		return profilePriority;
	}

	public boolean isProfileEnabled() {
		return profileEnabled;
	}
}
