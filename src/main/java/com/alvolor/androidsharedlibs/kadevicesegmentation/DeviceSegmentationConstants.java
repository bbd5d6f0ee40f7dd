package com.alvolor.androidsharedlibs.kadevicesegmentation;

/**
 * Keys read from a device profile row (DevicePerformanceProfiles, with its id column renamed to
 * "profileID") and from the device config (DevicePerformanceConfig, as key/value).
 */
class DeviceSegmentationConstants {
	static final String ID = "profileID";
	static final String ENABLED = "profileEnabled";
	static final String PRIORITY = "profilePriority";
	static final String CONDITION_TYPE = "profileConditionType";
	static final String CONDITION_VALUE = "profileConditionValue";
	static final String DISABLED_FEATURES = "profileDisabledFeatures";
	static final String MULTITASK_REFRESH_MINS = "multiTaskRefreshMins";
}
