/*
 * Models a playing card as a single byte id. Each block of 13 ids is one suit, in the order Clubs,
 * Diamond, Heart, Spades, and the rank is id % 13 + 1. The static helpers derive suit and drawable
 * name from an id. An instance's maxSuit of 1 or 2 collapses suits for rule checks, while drawable
 * names always use four suits.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import java.util.Locale;

public class Card {
    private byte cardId;
    /**
     * A value of 1 makes every card Spades. A value of 2 maps Clubs and Spades to Spades and
     * Diamond and Heart to Heart. Any other value keeps the real suit.
     */
    private byte maxSuit = 4;

    public Card(Suit suit, int number) {
        int startId;
        switch (suit) {
            case Clubs:
                startId = 0;
                break;
            case Diamond:
                startId = 13;
                break;
            case Heart:
                startId = 26;
                break;
            case Spades:
                startId = 39;
                break;
            default:
                startId = -52;
                break;
        }
        // For example, Heart 12 gives 26 + 11 = 37. The byte cast wraps any id above 127.
        cardId = (byte) (startId + number - 1);
    }

    public Card(int cardId) {
        this.cardId = (byte) cardId;
    }

    public int getCardId() {
        return this.cardId;
    }


    public String getDebugString() {
        return getDrawableName();
    }

    public String getDrawableName() {
        return getDrawableName(cardId);
    }

    public int getNumber() {
        // Id 37 gives 37 % 13 + 1 = 12, a queen. Ids in a second deck, such as 89, give the same
        // rank.
        return cardId % 13 + 1;
    }

    public Suit getSuit() {
        switch (maxSuit) {
            case 1:
                // Id % 13 + 39 always falls in the Spades block 39..51, so the lookup below
                // returns Spades.
                return getSuit(cardId % 13 + 39);
            case 2:
                // Clubs (block 0) and Spades (block 3) become Spades, and the other suits are
                // shifted into the Heart block 26..38.
                if (cardId % 52 / 13 == 0 || cardId % 52 / 13 == 3) {
                    return getSuit(cardId % 13 + 39);
                }

                return getSuit(cardId % 13 + 26);
            default:
                break;
        }
        return getSuit(cardId);
    }

    /**
     * Uses the collapsed suit, so in two-suit mode every card that maps to Heart counts as red.
     */
    public boolean isBlack() {
        switch (getSuit()) {
            case Clubs:
            case Spades:
                return true;
            default:
                return false;
        }
    }

    public void setCardId(int cardId) {
        this.cardId = (byte) cardId;
    }

    public void setMaxSuit(int maxSuit) {
        this.maxSuit = (byte) maxSuit;
    }

    /**
     * Always uses four suits, so an instance's maxSuit never changes its image name.
     */
    public static String getDrawableName(int cardId) {
        return getDrawableName(cardId, 4);
    }

    public static String getDrawableName(int cardId, int currentMaxSuit) {
        String s;
        String n;
        int suitNumber = (cardId) % 13 + 1;
        // Ranks 2 to 10 use their digits. Ace, jack, queen and king use a, j, q and k, and the
        // final "4" branch is reached only for ranks outside 1..13, which only negative ids
        // produce.
        if (suitNumber >= 2 && suitNumber < 11) {
            n = Integer.toString(suitNumber);
        } else {
            if (suitNumber == 1) {
                n = "a";
            } else if (suitNumber == 11) {
                n = "j";
            } else if (suitNumber == 12) {
                n = "q";
            } else if (suitNumber == 13) {
                n = "k";
            } else {
                n = "4";
            }
        }

        // Takes the lowercase first letter of the suit name, giving c, d, h, s or n.
        // Locale.ENGLISH keeps the lowercasing the same on every device locale. Id 37 yields "hq".
        s = getSuit(cardId, currentMaxSuit).toString().substring(0, 1).toLowerCase(Locale.ENGLISH);
        return s + n;
    }

    public static Suit getSuit(int cardId) {
        return getSuit(cardId, 4);
    }

    public static Suit getSuit(int cardId, int maxSuit) {
        switch (maxSuit) {
            case 1:
                return Suit.values()[4];
            case 2:
                if (cardId % 52 / 13 == 0 || cardId % 52 / 13 == 3) {
                    return Suit.values()[4];
                }
                return Suit.values()[3];
            default:
                break;
        }
        // The + 1 skips None at ordinal 0, and % 52 folds extra decks. For id 37: 37 % 52 / 13 =
        // 2, plus 1 gives 3, which is Heart.
        return Suit.values()[cardId % (13 * 4) / 13 + 1];
    }

    public enum Suit {
        /**
         * None must stay first, because getSuit indexes values() by block + 1.
         */
        None, Clubs, Diamond, Heart, Spades
    }
}
