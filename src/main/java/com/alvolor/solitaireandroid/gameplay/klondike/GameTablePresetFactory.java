/*
 * Turns text card lists into integer ids: parseCards splits a string on commas and maps each entry
 * through parseCard, and parseAllCards does the same for a list of strings, giving one id list per
 * string.
 */
package com.alvolor.solitaireandroid.gameplay.klondike;

import java.util.List;
import java.util.Vector;

public class GameTablePresetFactory {
    public static enum TablePreset{
        None,
        DebugHintLose
    }
    public static List<List<Integer>> parseAllCards(List<String> listAllCards) {
        Vector<List<Integer>> res = new Vector<>();
        for(String allCards : listAllCards) {
            res.add(parseCards(allCards));
        }
        return res;
    }

    /**
     * The first letter c, d, h or s adds 0, 13, 26 or 39 to the number that follows, so "h5" gives
     * 31. "*" gives 52, and other letters give 0 once the rest parses. A non-numeric rank makes
     * Integer.parseInt throw NumberFormatException, and an empty entry fails at charAt(0).
     */
    public static Integer parseCard(String card){
        if(card.charAt(0) == '*') return 52;
        int rank = Integer.parseInt(card.substring(1));
        if(card.charAt(0) == 'c') return rank;
        else if (card.charAt(0) == 'd') return 13 + rank;
        else if (card.charAt(0) == 'h') return 26 + rank;
        else if (card.charAt(0) == 's') return 39 + rank;
        return 0;
    }

    public static List<Integer> parseCards(String listCard){
        Vector<Integer> res = new Vector<>();
        String[] cardStrings = listCard.split(",");
        for(String cardString : cardStrings) {
            res.add(parseCard(cardString));
        }
        return res;
    }

    public static void test(){
        Vector<String> listAllCards = new Vector<>();
        listAllCards.add("c1,c3,c4,c5,*,c2");
        listAllCards.add("d1,d3,d4,d5,*,d2");
        listAllCards.add("h1,h3,h4,h5,*,h2");
        listAllCards.add("s1,s3,s4,s5,*,s2");
        listAllCards.add("c6,c7,c8,c9,*,c4");
        listAllCards.add("d6,d7,d8,d9,*,d4");
        listAllCards.add("h6,h7,h8,h9,s6,s7,s8,s9,s4,*,h4");
        listAllCards.add("");
    }

    public static KlondikeGameTable getTable1(){
        return null;
    }

    public static KlondikeGameTable getTable(List<List<Integer>> listAllCards){
        return new KlondikeGameTable();
    }
}
