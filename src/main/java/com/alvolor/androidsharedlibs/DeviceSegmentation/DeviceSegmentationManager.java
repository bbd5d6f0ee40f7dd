/*
 * Picks one active device profile from a set of server-supplied profiles and answers feature
 * checks against it. updateDeviceProfiles replaces the id-keyed profile map;
 * updateActiveDeviceProfile then walks the profiles in ascending priority order, skips disabled
 * ones, and tests each against device data from DeviceInfoHelper until one matches.
 * isFeatureDisabledForDevice and getActiveProfileName read the chosen profile and return defaults
 * while none is chosen. A refresh interval, set through initialize or onConfigUpdated, and a start
 * time, set by updateMultiTaskStartDate, let updateOnMultiTask rerun the selection once enough
 * time has passed.
 */
package com.alvolor.androidsharedlibs.DeviceSegmentation;

import com.alvolor.androidsharedlibs.kore.helper.DeviceInfoHelper;
import com.alvolor.androidsharedlibs.kore.helper.JSONGetterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSegmentationManager{

    /**
     * Profile chosen by the last selection run; null when none matched or no run has happened yet.
     */
    private DeviceSegmentationProfile activeProfile;
    /**
     * Profiles keyed by profile id; replaced as a whole by updateDeviceProfiles rather than edited
     * in place.
     */
    private HashMap profilesById;
    /**
     * Time recorded by updateMultiTaskStartDate; -1 means not yet recorded, which disables the
     * refresh check.
     */
    private long multiTaskStartMillis;
    /**
     * Refresh interval in milliseconds; -1 until a non-null config is loaded, after which a
     * missing setting gives 0.
     */
    private long multiTaskRefreshMillis;

    public static DeviceSegmentationManager getInstance() {
        return InstanceHolder.instance;
    }

    private DeviceSegmentationManager() {
        multiTaskStartMillis = -1;
        multiTaskRefreshMillis = -1;
        profilesById = new HashMap();
    }

    /**
     * Calls getInstance first so the singleton exists, then reads the refresh interval;
     * onConfigUpdated does the same work.
     */
    public static void initialize(JSONObject segSettingsJsonObject) {
        getInstance();
        loadConfig(segSettingsJsonObject);
    }

    private static void loadConfig(JSONObject segSettingsJsonObject){
        getInstance().parseMultiTaskRefresh(segSettingsJsonObject);
    }

    private void parseMultiTaskRefresh(JSONObject segSettingsJsonObject){
        if(segSettingsJsonObject == null)
            return;

        int multiTaskRefreshMinutes = JSONGetterHelper.getInt(segSettingsJsonObject, DeviceSegmentationConstants.MULTITASK_REFRESH_MINS, 0);
        // For example, 5 minutes becomes 300000 ms.
        multiTaskRefreshMillis = TimeUnit.MINUTES.toMillis(multiTaskRefreshMinutes);
    }

    /**
     * Holder idiom: the JVM creates the single instance when this class is first initialized,
     * which happens on the first getInstance call.
     */
    private static abstract class InstanceHolder {
        private static final DeviceSegmentationManager instance = new DeviceSegmentationManager();
    }


    /**
     * Clears the previous choice before selecting, so if nothing matches the active profile ends
     * up null instead of keeping an older one.
     */
    public static void updateActiveDeviceProfile() {

        DeviceSegmentationManager manager = getInstance();
        manager.activeProfile = null;
        ArrayList<DeviceSegmentationProfile> profiles = manager.sortedProfiles();
        Iterator<DeviceSegmentationProfile> itr = profiles.iterator();

        while (itr.hasNext())
        {
            // First match wins: once a condition method sets activeProfile the loop stops, so
            // lower priority numbers take precedence.
            if(manager.activeProfile != null){
                break;
            }

            DeviceSegmentationProfile profile = itr.next();

            if(profile.isProfileEnabled() == false){
                continue;
            }

            // The condition methods assign activeProfile only on a match, which is the signal the
            // loop checks to stop.
            manager.applyCondition(profile);
        }

        manager.reportActiveProfile();
    }

    private void reportActiveProfile(){

        String profileId = "";

        if(activeProfile != null){
            profileId = activeProfile.getProfileID();
        }

    }

    /**
     * Routes by condition type; UNDEFINED profiles, which come from unknown type names, never
     * match.
     */
    private void applyCondition(DeviceSegmentationProfile profile){

        switch (profile.getProfileConditionType())
        {
            case AVAIL_RAM_MB:
            case DEVICE_RAM_MB:
                selectByRamCondition(profile);
                break;

            case DEVICE_MODEL:
                selectByDeviceModel(profile);
                break;

            case MANUFACTURER:
                selectByManufacturer(profile);
                break;

            case OPENGL_MIN_VERSION:
                selectByOpenGlVersion(profile);
                break;

            case UNDEFINED:
                break;

        }
    }

    private void selectByRamCondition(DeviceSegmentationProfile profile)
    {
        // If the value is not a whole number, -1 is kept, so the profile matches only when the
        // helper reports -1 or less.
        long profileValue = -1;
        try
        {
            profileValue = Long.parseLong(profile.getProfileConditionValue());
        }catch (Exception e){

        }
        
        switch (profile.getProfileConditionType())
        {
            case AVAIL_RAM_MB:
                selectByRemainingRam(profileValue, profile);
                break;

            case DEVICE_RAM_MB:
                selectByDeviceRam(profileValue, profile);
                break;

            case MANUFACTURER:
                break;

            case DEVICE_MODEL:
                break;

            case OPENGL_MIN_VERSION:
                break;

            case UNDEFINED:
                break;

        }
    }

    /**
     * Matches when remaining RAM is at or below the threshold; for example a threshold of 512
     * matches a reading of 400 but not 600.
     */
    private void selectByRemainingRam(long profileConditionValue, DeviceSegmentationProfile profile)
    {
        long deviceRemainingRam = DeviceInfoHelper.getDeviceRemainingRAM();
        if (deviceRemainingRam <= profileConditionValue)
        {
            activeProfile = profile;
        }
    }

    /**
     * Same at-or-below test, applied to total device RAM.
     */
    private void selectByDeviceRam(long profileConditionValue, DeviceSegmentationProfile profile)
    {
        long deviceRam = DeviceInfoHelper.getDeviceRAM();
        if(deviceRam <= profileConditionValue)
        {
            activeProfile = profile;
        }
    }

    private void selectByDeviceModel(DeviceSegmentationProfile profile )
    {
        String profileConditionValue = profile.getProfileConditionValue();
        String deviceModel = DeviceInfoHelper.getDeviceModel();

        // Entries are not trimmed, so "a, b" yields " b", which will not match "b"; the comparison
        // itself ignores case.
        ArrayList<String> models = new ArrayList<String>(Arrays.asList(profileConditionValue.split(",")));

        Iterator<String> itr = models.iterator();

        while (itr.hasNext())
        {
            String model = itr.next();
            if(model.equalsIgnoreCase(deviceModel)){
                activeProfile = profile;
            }

        }
    }

    /**
     * Same comma-list, case-insensitive matching as selectByDeviceModel, applied to the
     * manufacturer.
     */
    private void selectByManufacturer(DeviceSegmentationProfile profile )
    {
        String profileConditionValue = profile.getProfileConditionValue();
        String deviceManufacturer = DeviceInfoHelper.getDeviceManufacturer();

        ArrayList<String> manufacturers = new ArrayList<String>(Arrays.asList(profileConditionValue.split(",")));

        Iterator<String> itr = manufacturers.iterator();

        while (itr.hasNext())
        {
            String manufacturer = itr.next();
            if(manufacturer.equalsIgnoreCase(deviceManufacturer)){
                activeProfile = profile;
            }

        }
    }

    /**
     * Matches devices whose OpenGL version is at or below the configured one, so 3.0 matches 2.0
     * and 3.0 but not 3.1; an unparseable value leaves -1.
     */
    private void selectByOpenGlVersion(DeviceSegmentationProfile profile )
    {

        double profileValue = -1;
        try
        {
            profileValue = Double.parseDouble(profile.getProfileConditionValue());
        }catch (Exception e){

        }

        double openGlVersion = DeviceInfoHelper.getOpenGLVersion();

        if(openGlVersion <= profileValue){
            activeProfile = profile;
        }
    }

    public static void onConfigUpdated(JSONObject segSettingsJsonObject) {
        getInstance();
        loadConfig(segSettingsJsonObject);
    }

    /**
     * A null or empty array returns early and keeps the current profiles. Otherwise a new map is
     * built and assigned in one step; entries that throw JSONException are skipped, and a later
     * profile with the same id replaces an earlier one. The active profile is not recomputed here.
     */
    public static void updateDeviceProfiles(JSONArray profileArray) {
        DeviceSegmentationManager manager = getInstance();
        if (profileArray == null || profileArray.length() == 0) {
            return;
        }

        HashMap newProfilesById = new HashMap();

        for (int profileIndex = 0; profileIndex < profileArray.length(); profileIndex++)
        {
            try
            {

                JSONObject profileJsonObject = profileArray.getJSONObject(profileIndex);

                DeviceSegmentationProfile deviceSegmentationProfile = new DeviceSegmentationProfile(profileJsonObject);
                newProfilesById.put(deviceSegmentationProfile.getProfileID(), deviceSegmentationProfile);

            }catch(JSONException e){
                e.getMessage();
            }
        }

        manager.profilesById =  newProfilesById;

    }

    public static void updateMultiTaskStartDate(){
        getInstance().multiTaskStartMillis = System.currentTimeMillis();
    }


    /**
     * Reruns selection when more than the refresh interval has passed since the recorded start;
     * Math.abs also counts a clock that moved backwards as elapsed time. With an interval of
     * 300000 ms, 301000 ms elapsed triggers a rerun.
     */
    public static void updateOnMultiTask(){
        DeviceSegmentationManager manager = getInstance();
        long currentTime = System.currentTimeMillis();

        long lastMultiTaskTime = manager.multiTaskStartMillis;

        // Skips when the interval was never loaded or no start time was recorded.
        if(manager.multiTaskRefreshMillis == -1 || lastMultiTaskTime == -1){
            return;
        }

        if( Math.abs(currentTime - lastMultiTaskTime) > manager.multiTaskRefreshMillis  ){
            updateActiveDeviceProfile();
        }
    }

    /**
     * Copies the map values and sorts them by ascending priority; Collections.sort is stable, so
     * equal priorities keep HashMap iteration order, which is unspecified.
     */
    private ArrayList sortedProfiles(){

        ArrayList sortedProfiles = new ArrayList(profilesById.values());
        Collections.sort(sortedProfiles, new Comparator<DeviceSegmentationProfile>() {

            @Override
            public int compare(DeviceSegmentationProfile profile1, DeviceSegmentationProfile profile2) {
                int profile2Priority = profile2.getProfilePriority();
                int profile1Priority = profile1.getProfilePriority();

                return Integer.compare(profile1Priority, profile2Priority);
            }
        });

        return sortedProfiles;

    }

    /**
     * Returns false whenever no profile is active; otherwise it is an exact, case-sensitive match
     * against the active profile's list.
     */
    public static boolean isFeatureDisabledForDevice(String feature) {

        DeviceSegmentationProfile profile = getInstance().activeProfile;
        if (profile == null) {
            return false;
        }

        ArrayList<String> disabledFeatures = profile.getProfileDisabledFeatures();
        return disabledFeatures.contains(feature);
    }

    /**
     * Reads the field directly, so a profile with no id gives an empty string rather than the
     * placeholder text.
     */
    public static String getActiveProfileName(){
        DeviceSegmentationProfile profile = getInstance().activeProfile;
        return  (profile == null ? "No Active Profile" : profile.profileID);
    }


}
