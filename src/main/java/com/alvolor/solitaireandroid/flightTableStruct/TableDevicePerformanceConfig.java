/*
 * Names the pk_key and value columns of a key-value table, plus the multiTaskRefreshMins key name.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public class TableDevicePerformanceConfig {
  public static String KEY = "pk_key";
  public static String VALUE = "value";
  public static String MULTITASK_REFRESH_MINS = "multiTaskRefreshMins";
}
