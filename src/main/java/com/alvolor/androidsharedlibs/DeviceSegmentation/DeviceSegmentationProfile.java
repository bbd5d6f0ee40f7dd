/*
 * Holds one segmentation profile parsed from a JSON object: id, enabled flag, condition type and
 * value, disabled feature names, and priority. The constructor sets defaults first, then
 * overwrites each one from JSONGetterHelper. The manager reads the result through the getters and,
 * for the profile name, the id field directly.
 */
package com.alvolor.androidsharedlibs.DeviceSegmentation;

import com.alvolor.androidsharedlibs.kore.helper.JSONGetterHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class DeviceSegmentationProfile{

    protected String profileID;
    protected boolean profileEnabled;
    protected DeviceSegmentationCondition profileConditionType;
    protected String profileConditionValue;
    protected ArrayList<String> profileDisabledFeatures;
    protected int profilePriority;

    public DeviceSegmentationProfile(JSONObject profileJsonObject){

        profileID = "";
        profileEnabled = false;
        profileConditionValue = "";
        profileDisabledFeatures = new ArrayList<String>();
        profilePriority = -1;

        profileID = JSONGetterHelper.getString(profileJsonObject, DeviceSegmentationConstants.ID, "");

        String enabledString = JSONGetterHelper.getString(profileJsonObject, DeviceSegmentationConstants.ENABLED, "");
        // Only the exact string "1" enables the profile; "true" leaves it disabled.
        profileEnabled = enabledString.equals("1");

        // A missing type falls back to UNDEFINED, which the manager never treats as a match.
        String profileConditionTypeString = JSONGetterHelper.getString(profileJsonObject, DeviceSegmentationConstants.CONDITION_TYPE, "UNDEFINED");
        profileConditionType =  DeviceSegmentationCondition.fromValue(profileConditionTypeString);

        profileConditionValue = JSONGetterHelper.getString(profileJsonObject, DeviceSegmentationConstants.CONDITION_VALUE, "-1");


        String profileDisabledFeaturesString = JSONGetterHelper.getString(profileJsonObject, DeviceSegmentationConstants.DISABLED_FEATURES, "");
        // Splits on commas without trimming; "x,y" yields [x, y], and an empty string yields a
        // list with one empty entry.
        ArrayList<String> profileDisabledFeaturesList = new ArrayList<String>(Arrays.asList(profileDisabledFeaturesString.split(",")));

        profileDisabledFeatures = profileDisabledFeaturesList;

        // A missing priority gives -1, which sorts ahead of any non-negative priority.
        profilePriority = JSONGetterHelper.getInt(profileJsonObject, DeviceSegmentationConstants.PRIORITY, -1);

    }

    public DeviceSegmentationCondition getProfileConditionType()
    {
        return profileConditionType;
    }

    public String getProfileConditionValue()
    {
        return profileConditionValue;
    }

    public ArrayList<String> getProfileDisabledFeatures()
    {
        return profileDisabledFeatures;
    }

    public String getProfileID()
    {
        return profileID;
    }

    public int getProfilePriority()
    {
        return profilePriority;
    }


    public boolean isProfileEnabled()
    {
        return profileEnabled;
    }

}
