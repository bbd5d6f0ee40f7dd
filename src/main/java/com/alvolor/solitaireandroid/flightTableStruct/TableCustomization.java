/*
 * Column names for customization rows: a pk_id key, a table column, a prefix column, and card back
 * and card front columns.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public class TableCustomization {
  public static String ID = "pk_id";
  public static String TABLE = "table";
  public static String PREFIX = "prefix";
  public static String CARD_BACK = "cardBack";
  public static String CARD_FRONT = "cardFront";
}
