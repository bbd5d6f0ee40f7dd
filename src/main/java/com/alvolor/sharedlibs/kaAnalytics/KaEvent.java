package com.alvolor.sharedlibs.kaAnalytics;

import java.util.HashMap;

/**
 * Used to create an Event that can be sent to the analytics networks set up for the KaAnalytics object.
 * The Event can be sent to all the networks loaded or only one network.
 * <p/>
 */
public class KaEvent {

    public String evntName;
    public String category;

    /**
     * otherMetricsData is kept separately and is not included in getMetricsData, which is what the
     * networks read.
     */
    private HashMap otherMetricsData;
    private HashMap metricsData;

    /**
     * Initializes every object in this class
     */
    public KaEvent() {
        // Placeholder name and category; callers overwrite them before logging.
        evntName = "name";
        category = "category";
        otherMetricsData = new HashMap();
    }

    /**
     * Used to add any data that is required by the analytics network but not part of the Event MetricsData
     *
     * @param objectName  The object that we want to add
     * @param objectValue The objects value
     */
    public void addOtherMetricsData(String objectName, Object objectValue) {
        otherMetricsData.put(objectName, objectValue);
    }

    /**
     * Returns the MetricsData of this Event.
     *
     * @return The MetricsData of this Event
     */
    public HashMap getMetricsData() {
        if (metricsData == null) {
            // A fresh empty map is returned each call while no metrics have been set.
            return new HashMap();
        }

        // A shallow clone: callers may add or remove keys without touching the event, but the
        // values themselves are shared.
        return (HashMap) metricsData.clone();
    }

    /**
     * Retrieves the data stored with the passed in objectName.
     * Returns null if the object was not previously added.
     * <p/>
     *
     * @param objectName The name of the other data added
     * @return The value of otherMetricsData[objectName]
     */
    public Object getOtherMetricsData(String objectName) {
        return otherMetricsData.get(objectName);
    }

    /**
     * Copies the dataObject to be used as the MetricsData of the Event.
     * <p/>
     *
     * @param dataObject The data to copy as the events MetricsData
     */
    public void setMetricsData(HashMap dataObject) {
        // A null argument throws NullPointerException. The map is cloned, so later changes by the
        // caller do not reach the event.
        metricsData = (HashMap) dataObject.clone();
    }

}
