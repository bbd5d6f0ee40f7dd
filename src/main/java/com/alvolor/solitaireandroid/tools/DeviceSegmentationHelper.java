/*
 * Exposes two device-performance config tables as plain JSON: getDevSegConfig returns the
 * key/value table as one JSONObject, and getDevSegProfiles returns the profile rows as a
 * JSONArray.
 */
package com.alvolor.solitaireandroid.tools;

import com.alvolor.solitaireandroid.flightTableStruct.TableDevicePerformanceConfig;
import com.alvolor.solitaireandroid.flightTableStruct.TableDevicePerformanceProfiles;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** Contain method to create DPM objects above
 * Java SDK native object. */
public class DeviceSegmentationHelper {

    public static JSONObject getDevSegConfig(){
        return ConfigManager.getInstance().getJsonTable("DevicePerformanceConfig", TableDevicePerformanceConfig.KEY, TableDevicePerformanceConfig.VALUE);
    }

    public static JSONArray getDevSegProfiles(){
        JSONArray output = new JSONArray();
        // Any exception ends the loop and returns the rows added so far, which may be none.
        try{
            HashMap<String, JSONObject> table = ConfigManager.getInstance().getTable("DevicePerformanceProfiles");
            for (JSONObject obj: table.values()){
                // Each row's id field is copied to "profileID" and the original key is removed;
                // the change is made on the row objects the table returned.
                obj.put("profileID", obj.getString(TableDevicePerformanceProfiles.ID));
                obj.remove(TableDevicePerformanceProfiles.ID);

                output.put(obj);
            }
        }catch (Exception e){
            //do nothing if it breaks.
        }
        return output;
    }
}
