/*
 * Names the kinds of device checks a segmentation profile can use, each with a numeric code, and
 * maps type names read from config onto them.
 */
package com.alvolor.androidsharedlibs.DeviceSegmentation;

public enum DeviceSegmentationCondition {

    DEVICE_RAM_MB(1),
    AVAIL_RAM_MB(2),
    MANUFACTURER(3),
    DEVICE_MODEL(4),
    OPENGL_MIN_VERSION(5),
    UNDEFINED(-1);

    private int value;

    DeviceSegmentationCondition(int value) {
        this.value = value;
    }
    
    /**
     * Matches a constant name ignoring case, so "device_ram_mb" gives DEVICE_RAM_MB; unknown or
     * null names give UNDEFINED.
     */
    public static DeviceSegmentationCondition fromValue(String deviceSegConditionTypeName) {
        for (DeviceSegmentationCondition deviceSegmentationConditionType : DeviceSegmentationCondition.values()) {
            if (deviceSegmentationConditionType.toString().equalsIgnoreCase(deviceSegConditionTypeName)) {
                return deviceSegmentationConditionType;
        }
        }

        return DeviceSegmentationCondition.UNDEFINED;
    }

    public int getValue() {
        return value;
    }
}
