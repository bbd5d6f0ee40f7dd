package com.alvolor.kaadmob.admobmediation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapFactory {

    // Builds an unmodifiable map of the entries, iterated in the order given (as Map.ofEntries
    // would be read by AdMobJsonHelper.getNetworkFromAdapter, first match wins).
    public static Map ofEntries(Map.Entry[] entries) {
        Map map = new LinkedHashMap();
        for (Map.Entry entry : entries) {
            if (map.put(entry.getKey(), entry.getValue()) != null) {
                throw new IllegalArgumentException("duplicate key: " + entry.getKey());
            }
        }
        return Collections.unmodifiableMap(map);
    }
}
