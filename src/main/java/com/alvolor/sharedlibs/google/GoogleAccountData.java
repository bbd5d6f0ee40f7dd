/*
 * Mutable holder for a player's id, display name and auth value.
 */
package com.alvolor.sharedlibs.google;

public class GoogleAccountData {
    public String id;
    public String name;
    public String auth;
}
