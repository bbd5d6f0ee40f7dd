/*
 * Column names for cross-promotion rows, giving media, click and text fields together with device,
 * type, frequency and priority columns.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public class TableCrossPromo {

  public static final String DEVICE = "device";
  public static final String TYPE = "type";
  public static final String VIDEO_URL = "videoUrl";
  public static final String IMAGE_URL = "imageUrl";
  public static final String CLICK_URL = "clickUrl";
  public static final String TITLE = "title";
  /**
   * The stored value is all lower case ("tagline"), unlike the underscored constant name.
   */
  public static final String TAG_LINE = "tagline";
  /**
   * This is the only column here with the pk_ prefix, which the other tables use for their key
   * column.
   */
  public static final String PK_CROSS_PROMO_ID = "pk_crossPromoID";
  public static final String APP_NAME = "appName";
  public static final String VERIFY_SCHEMA = "verifySchema";
  public static final String FREQUENCY = "frequency";
  public static final String PRIORITY = "priority";

}
