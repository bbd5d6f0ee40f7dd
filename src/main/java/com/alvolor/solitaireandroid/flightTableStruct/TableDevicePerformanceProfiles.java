/*
 * Column names for device performance profiles, covering enablement, priority, a condition type
 * and value pair, and the list of disabled features.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public class TableDevicePerformanceProfiles {
  public static String ID = "pk_profileID";
  /**
   * ID and ID_ALT name two different columns, pk_profileID and profileID, so a lookup has to use
   * the one that the data actually contains.
   */
  public static String ID_ALT = "profileID";
  public static String ENABLED = "profileEnabled";
  public static String PRIORITY = "profilePriority";
  public static String CONDITION_TYPE = "profileConditionType";
  public static String  CONDITION_VALUE = "profileConditionValue";
  public static String DISABLED_FEATURES = "profileDisabledFeatures";
}
