/*
 * Contract for one migration step: what upgrade does, and the version below which UpgradeHandler
 * runs it.
 */
package com.alvolor.solitaireandroid.system.Upgrade;

public interface Upgrader {
    void upgrade();
    int getLastVersion();
}
