package com.alvolor.solitaireandroid.system.membership;

/**
 * Features unlocked by membership. ordinal() is the sub_id of the matching Items row whose
 * itemType is FeaturesBonus (7).
 */
public enum FeaturesBonus {
    KlondikeDrawOption,
    SpiderSuit2,
    LifetimeStats
}
