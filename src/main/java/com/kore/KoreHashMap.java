package com.kore;

import java.util.HashMap;

/**
 * The HashMap the Phoenix SDK passes its log records around in (key = Schema column name).
 */
public class KoreHashMap<K, V> extends HashMap<K, V> {
}
