/*
 * Lists the kinds of device condition a segmentation profile can test, each with a fixed integer
 * code, plus UNDEFINED for unknown names.
 */
package com.alvolor.androidsharedlibs.kadevicesegmentation;

public enum DeviceSegmentationCondition {
	DEVICE_RAM_MB(1),
	AVAIL_RAM_MB(2),
	MANUFACTURER(3),
	DEVICE_MODEL(4),
	OPENGL_MIN_VERSION(5),

	UNDEFINED(-1);

	private int value;

	DeviceSegmentationCondition(int value)
	{
		this.value = value;
	}

	// Retrieve the condition from its string representation:
	public static DeviceSegmentationCondition fromValue(String value)
	{
		// Matches on the constant's name, ignoring case, so "device_model" maps to DEVICE_MODEL;
		// null or unknown text returns UNDEFINED.
		for (DeviceSegmentationCondition type : values())
		{
			if (type.toString().equalsIgnoreCase(value))
			{
				return type;
			}
		}

		return UNDEFINED;
	}

	public int getValue()
	{
		return this.value;
	}
}
