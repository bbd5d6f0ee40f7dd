package com.alvolor.solitaireandroid.gameplay.spider;

/**
 * Spider options. The suit option is stored by ordinal under "spiderSuit", so the order must stay
 * fixed.
 */
public class SpiderCustomizeSetting {
    public enum SpiderNumberOfSuit {
        None(0), One(1), Two(2), Four(4);

        private final int value;

        SpiderNumberOfSuit(int value) {
            this.value = value;
        }

        /**
         * The number of suits dealt: 0, 1, 2 or 4. Card.setMaxSuit takes this value.
         */
        public int getValue() {
            return value;
        }

        /**
         * The option for a number of suits; an unknown number gives None.
         */
        public static SpiderNumberOfSuit enumValue(int value) {
            for (SpiderNumberOfSuit option : values()) {
                if (option.value == value) {
                    return option;
                }
            }
            return None;
        }
    }
}
