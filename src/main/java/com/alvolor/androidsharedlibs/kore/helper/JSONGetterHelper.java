package com.alvolor.androidsharedlibs.kore.helper;

/**
 * Null-tolerant JSON readers (getBoolean, getDouble, getInt, getJSONArray, getLong, getString with
 * a default). Joined with com.alvolor.solitaireandroid.tools.JSONGetterHelper: the readers are
 * inherited from it, so both names run the same code.
 */
public class JSONGetterHelper extends com.alvolor.solitaireandroid.tools.JSONGetterHelper
{
}
