package com.alvolor.solitaireandroid.system.membership;

/**
 * Membership tiers in Membership.pk_tier order. The lowercase names build resource names
 * ("membership_wood", "badge_gold", ...).
 */
public enum MembershipTier {
    Wood,
    Bronze,
    Silver,
    Gold,
    Diamond;

    /**
     * Tier for a pk_tier / unlock value. Values below 0 read as Wood and values past the top tier
     * read as the top tier, so "next tier" lookups never fail.
     */
    public static MembershipTier enumValue(int value) {
        MembershipTier[] tiers = values();
        if (value < 0) {
            return tiers[0];
        }
        if (value >= tiers.length) {
            return tiers[tiers.length - 1];
        }
        return tiers[value];
    }
}
