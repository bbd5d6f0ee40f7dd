/*
 * Chooses which segmentation profiles apply to this device and answers whether a feature is
 * disabled by any of them. Profiles and a multitask refresh interval are loaded from JSON;
 * updateActiveDeviceProfile then tests each enabled profile's condition against live KaDeviceInfo
 * values. It keeps the single highest-priority matching profile plus every matching profile whose
 * priority is negative. The resulting list and a comma-joined name are read by the getters and by
 * isFeatureDisabledForDevice. The constructor does not evaluate profiles, so nothing is active
 * until updateActiveDeviceProfile or updateOnMultiTask runs it.
 */
package com.alvolor.androidsharedlibs.kadevicesegmentation;

import android.content.Context;

import com.alvolor.androidsharedlibs.kadeviceinfo.KaDeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSegmentationManager {

	// DEVICE INFO
	private final KaDeviceInfo deviceInfo;

	// MULTI-TASKING:
	private long multiTaskStartMillis = -1;
	/**
	 * Stays -1, which disables updateOnMultiTask, until a non-null config is applied; a config
	 * without the key yields 0 ms.
	 */
	private long multiTaskRefreshMillis = -1;

	// PROFILES:
	private List activeProfiles = new ArrayList<>();
	/**
	 * Comma-joined IDs: the top prioritized profile first, then the unprioritized ones in
	 * evaluation order.
	 */
	private String activeProfileName = "";
	/**
	 * Ascending by priority, so unprioritized (-1) profiles come first; ties keep the HashMap's
	 * iteration order because the sort is stable.
	 */
	private ArrayList sortedProfiles()
	{
		ArrayList list = new ArrayList<> (this.profiles.values());

		Collections.sort (list, new Comparator <DeviceSegmentationProfile>() {
			@Override
			public int compare(DeviceSegmentationProfile profile1, DeviceSegmentationProfile profile2) {
				return Integer.compare (profile1.getProfilePriority(), profile2.getProfilePriority());
			}
		});

		return list;
	}

	/**
	 * Keyed by profile ID, so a later profile with a duplicate ID replaces the earlier one.
	 */
	private HashMap profiles = new HashMap<>();

	// CLASS FUNCTIONALITY:
	public DeviceSegmentationManager(Context context, JSONObject deviceConfig, JSONArray profiles)
	{
		deviceInfo = new KaDeviceInfo(context);

		updateDeviceConfig(deviceConfig);
		updateDeviceProfiles(profiles);
	}

	// CONDITION MATCHING:
	private boolean isRemainingRamAtMost(long value, DeviceSegmentationProfile profile) {
		// If remaining RAM reads as -1 because the context is gone, this matches any non-negative
		// threshold.
		return deviceInfo.getDeviceRemainingRamMB() <= value;
	}
	private boolean isTotalRamAtMost(long value, DeviceSegmentationProfile profile) {
		return deviceInfo.getDeviceTotalRamMB() <= value;
	}
	/**
	 * Exact, case-insensitive match against comma-separated entries with no trimming, so the entry
	 * " Pixel 8" in "Pixel 7, Pixel 8" does not match "Pixel 8".
	 */
	private boolean matchesModel(DeviceSegmentationProfile profile) {
		String conditionValue = profile.getProfileConditionValue();
		String actualValue = deviceInfo.getDeviceModel();

		List <String> models = new ArrayList<> (Arrays.asList (conditionValue.split(",")));
		Iterator <String> iterator = models.iterator();

		while (iterator.hasNext()) {
			String model = iterator.next();

			if (model.equalsIgnoreCase(actualValue)) {
				return true;
			}
		}

		return false;
	}
	private boolean matchesManufacturer(DeviceSegmentationProfile profile) {
		String conditionValue = profile.getProfileConditionValue();
		String actualValue = deviceInfo.getDeviceManufacturer();

		List <String> manufacturers = new ArrayList<> (Arrays.asList (conditionValue.split(",")));
		Iterator <String> iterator = manufacturers.iterator();

		while (iterator.hasNext()) {
			String manufacturer = iterator.next();

			if (manufacturer.equalsIgnoreCase(actualValue)) {
				return true;
			}
		}

		return false;
	}
	private boolean matchesOpenGlVersion(DeviceSegmentationProfile profile) {
		String conditionValue = profile.getProfileConditionValue();
		double glVersion;

		try {
			glVersion = Double.parseDouble(conditionValue);
		} catch (Exception ignored) {
			glVersion = -1;
		}

		// Matches when the device version is at or below the condition value: condition "3.0"
		// matches a device reporting 2.0 but not 3.2; unparsable text becomes -1.
		return deviceInfo.getDeviceOpenGLVersion() <= glVersion;
	}
	/**
	 * An unparsable value becomes -1; "2048" matches a device with 1536 MB total RAM.
	 */
	private boolean matchesRamCondition(DeviceSegmentationProfile profile)
	{
		long conditionValue;

		try {
			conditionValue = Long.parseLong(profile.getProfileConditionValue());
		} catch (Exception ignored) {
			conditionValue = -1;
		}

		switch(profile.getProfileConditionType())
		{
			case AVAIL_RAM_MB:
				return isRemainingRamAtMost(conditionValue, profile);
			case DEVICE_RAM_MB:
				return isTotalRamAtMost(conditionValue, profile);
		}

		return false;
	}

	private boolean matchesCondition(DeviceSegmentationProfile profile)
	{
		boolean conditionMatch;

		switch(profile.getProfileConditionType())
		{
			case DEVICE_RAM_MB:
			case AVAIL_RAM_MB:
				conditionMatch = matchesRamCondition(profile);
				break;
			case MANUFACTURER:
				conditionMatch = matchesManufacturer(profile);
				break;
			case DEVICE_MODEL:
				conditionMatch = matchesModel(profile);
				break;
			case OPENGL_MIN_VERSION:
				conditionMatch = matchesOpenGlVersion(profile);
				break;
			case UNDEFINED:
			default:
				conditionMatch = false;
				break;
		}

		return conditionMatch;
	}

	public String getActiveProfileName() {
		return activeProfileName;
	}

	/**
	 * Returns the live list; it is replaced, not modified, on each update, so a caller's copy
	 * keeps the old set.
	 */
	public List <DeviceSegmentationProfile> getActiveProfiles() {
		return activeProfiles;
	}

	/**
	 * Checks for an exact, case-sensitive entry in any active profile's disabled list.
	 */
	public boolean isFeatureDisabledForDevice(String feature)
	{
		if (activeProfiles.isEmpty())
		{
			return false;
		}

		Iterator <DeviceSegmentationProfile> iterator = activeProfiles.iterator();

		while (iterator.hasNext())
		{
			DeviceSegmentationProfile profile = iterator.next();
			ArrayList <String> disabledFeatures = profile.getProfileDisabledFeatures();

			if (disabledFeatures.contains(feature))
			{
				return true;
			}
		}

		return false;
	}

	// UPDATES:
	public void updateActiveDeviceProfile()
	{
		// Collects matching profiles with negative priority; the chosen prioritized profile is
		// appended later and the list becomes activeProfiles.
		List <DeviceSegmentationProfile> inactiveProfiles = new ArrayList<> ();

		DeviceSegmentationProfile highestPriorityProfile = null;
		StringBuilder resultingProfileId = new StringBuilder();

		ArrayList <DeviceSegmentationProfile> profileArray = sortedProfiles();
		Iterator <DeviceSegmentationProfile> iterator = profileArray.iterator();

		while(iterator.hasNext())
		{
			DeviceSegmentationProfile profile = iterator.next();

			if (!profile.isProfileEnabled() || !matchesCondition(profile))
			{
				continue;
			}

			// Only the highest prioritized profile is kept; unprioritized profiles are always kept
			if (profile.profilePriority >= 0)
			{
				// Strict < over the ascending sort keeps the first profile seen among equal
				// priorities.
				if (highestPriorityProfile == null || highestPriorityProfile.getProfilePriority() < profile.getProfilePriority())
				{
					highestPriorityProfile = profile;
				}
			}
			else
			{
				inactiveProfiles.add(profile);
			}
		}

		if (highestPriorityProfile != null)
		{
			// For example, matching prioritized "low" (2) and "high" (5) plus unprioritized "a"
			// and "b" give the name "high,a,b".
			resultingProfileId = new StringBuilder (highestPriorityProfile.getProfileID());
		}

		Iterator <DeviceSegmentationProfile> inactiveIterator = inactiveProfiles.iterator();
		while(inactiveIterator.hasNext())
		{
			DeviceSegmentationProfile profile = inactiveIterator.next();

			if (resultingProfileId.length() == 0)
			{
				resultingProfileId = new StringBuilder (profile.getProfileID());
				continue;
			}

			resultingProfileId.append(",");
			resultingProfileId.append(profile.getProfileID());
		}

		if (highestPriorityProfile != null)
		{
			// Appended last, so in the example the list order is a, b, high, unlike the name.
			inactiveProfiles.add(highestPriorityProfile);
		}

		activeProfiles = inactiveProfiles;
		activeProfileName = resultingProfileId.toString();
	}

	public void updateDeviceConfig(JSONObject deviceConfig)
	{
		if (deviceConfig == null)
		{
			return;
		}

		// Missing key gives 0, so any elapsed time above zero triggers a refresh.
		int refreshMins = SegmentationJsonReader.getIntOrDefault (
				deviceConfig, DeviceSegmentationConstants.MULTITASK_REFRESH_MINS, 0
		);

		multiTaskRefreshMillis = TimeUnit.MINUTES.toMillis(refreshMins);
	}

	public void updateDeviceProfiles(JSONArray profiles)
	{
		// Null or empty input keeps the current profiles; the active set is not re-evaluated here.
		if (profiles == null || profiles.length() == 0)
		{
			return;
		}

		HashMap newProfilesMap = new HashMap<> ();

		for (int i = 0; i < profiles.length (); i++)
		{
			try {
				JSONObject profile = profiles.getJSONObject(i);

				DeviceSegmentationProfile newProfile = new DeviceSegmentationProfile(profile);
				newProfilesMap.put(newProfile.getProfileID(), newProfile);
			} catch (JSONException ex) {
				ex.getMessage();
			}
		}

		// Entries that are not JSON objects are skipped, and the map is swapped in whole.
		this.profiles = newProfilesMap;
	}

	public void updateMultiTaskStartDate()
	{
		multiTaskStartMillis = System.currentTimeMillis();
	}

	/**
	 * Requires both a loaded config and a start time; for example, a 5-minute interval is 300000
	 * ms, so 300001 ms elapsed re-evaluates. The start time is not reset here, so every later call
	 * keeps re-evaluating.
	 */
	public void updateOnMultiTask()
	{
		long time = System.currentTimeMillis();
		long startTime = multiTaskStartMillis;

		if (multiTaskRefreshMillis != -1 && startTime != -1)
		{
			// Absolute difference, so a clock set backwards still counts as elapsed time.
			long elapsedTime = Math.abs (time - startTime);

			if (elapsedTime > multiTaskRefreshMillis)
			{
				updateActiveDeviceProfile ();
			}
		}
	}
}
