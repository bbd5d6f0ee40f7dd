package com.alvolor.solitaireandroid.system;

import static org.junit.Assert.assertEquals;

import com.alvolor.solitaireandroid.system.membership.MembershipTier;
import com.alvolor.solitaireandroid.uaevents.UAEventType;

import org.junit.Test;

/**
 * Config codes read back as the enums the managers switch on: Items.itemType as an image kind,
 * Membership ids and unlock values as tiers (the next tier after the top one stays the top one),
 * UAEvents.type as an event type.
 */
public class ItemCodeMappingTest {

    @Test
    public void configCodesMapToEnums() {
        assertEquals(ImageType.CardFront, ImageType.enumValue(0));
        assertEquals(ImageType.CardBack, ImageType.enumValue(1));
        assertEquals(ImageType.Table, ImageType.enumValue(2));
        assertEquals(ImageType.ProfileIcon, ImageType.enumValue(3));
        // Badges, game modes and feature bonuses have no image to download.
        assertEquals(ImageType.Other, ImageType.enumValue(7));

        assertEquals(MembershipTier.Wood, MembershipTier.enumValue(0));
        assertEquals(MembershipTier.Gold, MembershipTier.enumValue(MembershipTier.Silver.ordinal() + 1));
        assertEquals(MembershipTier.Diamond, MembershipTier.enumValue(MembershipTier.Diamond.ordinal() + 1));

        assertEquals(UAEventType.RV, UAEventType.getUAEventType(1));
        assertEquals(UAEventType.ALL_IAP_SUCCESS, UAEventType.getUAEventType(3));
        assertEquals(UAEventType.NONE, UAEventType.getUAEventType(42));
    }
}
