/*
 * Lays out fixed Klondike deals on a given table, one per preset index. Each preset places cards
 * by id, where id = cards per suit × suit + rank − 1, and records each placed id in a 52-entry
 * flag array that the helpers share. Foundations are filled from the ace upward, and columns
 * receive face-up descending runs plus explicitly chosen covered cards. fillStockWithRest puts
 * every still-unflagged card into the stock, so it must run after all explicit placements.
 * distributeCardsCheat picks the preset and returns the same table it filled.
 */
package com.alvolor.solitaireandroid.gameplay.klondike;

import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;

public class CheatingDeckMaker {
    private GameTable table;
    CheatingDeckMaker (GameTable table){
        this.table = table;
    }

    /**
     * Takes the lowest unflagged ids in ascending order, flags them and sets cover true. Each one
     * is inserted at index 0, beneath whatever the column already holds, so later cards end up
     * lower. It stops after number cards, or earlier if no unflagged ids remain.
     */
    private void fillTableauFromDeck(int number, boolean[] setCardsBool, int index){
        int cardCnt = 0;
        CardPile tableauPile = this.table.getPile(SlotType.Tableau, index);
        for(int i =0 ; i < setCardsBool.length;i++){
            if(setCardsBool[i] == false){
                setCardsBool[i] = true;
                Card card = this.table.getCardByCardId(i);
                this.table.setCover(card, true);
                tableauPile.add(0, i);
                ++cardCnt;
            }
            if(cardCnt == number){
                break;
            }
        }
    }


    /**
     * Appends explicit cards, given as parallel suit and rank arrays, on top of the column in
     * array order with cover true. With 13 cards per suit, suit 3 and rank 6 give id 39 + 6 − 1 =
     * 44.
     */
    private void dealCoveredTableauCards(int[] suits, int[] ranks, boolean[] setCardsBool, int index){
        CardPile tableauPile = this.table.getPile(SlotType.Tableau, index);
        for(int i =0; i< suits.length; i++){
            int cardId = this.table.getNumberOfCardsPerSuit() *suits[i] + ranks[i] -1;
            setCardsBool[cardId] = true;
            Card card = this.table.getCardByCardId(cardId);
            this.table.setCover(card, true);
            tableauPile.add(cardId);
        }
    }

    /**
     * Foundation i receives the first numbers[i] cards of suit i, ace upward and uncovered, with
     * ids cards per suit × i + j. So {2,2,2,0} places ids 0, 1, 13, 14, 26 and 27 and leaves the
     * fourth foundation empty.
     */
    private void dealFoundationCards(int[] numbers, boolean[] setCardsBool){
        for(int i = 0; i< numbers.length; i++){
            CardPile foundationPile = this.table.getPile(SlotType.Foundation, i);
            for(int j =0; j< numbers[i]; j++){
                int cardId = this.table.getNumberOfCardsPerSuit()*i+j;
                setCardsBool[cardId] = true;
                Card card = this.table.getCardByCardId(cardId);
                this.table.setCover(card, false);
                foundationPile.add(cardId);
            }
        }
    }

    private void buildPreset1(){
        // The flags are indexed by card id, so every id a preset computes must be below 52.
        boolean[] setCardsBool = new boolean[52];
        //deal foundation
        this.dealFoundationCards(new int[]{2,2,2,0}, setCardsBool);

        //deal tableau
        this.dealTableauCards(new int[]{1,3,2,3,1,3}, 13,setCardsBool,0);
        // Starting at rank 13, suits {0,1,0} give ids 12, 13 + 13 − 1 − 1 = 24 and 11 + 0 − 1 =
        // 10.
        this.dealTableauCards(new int[]{0,1,0}, 13,setCardsBool,1);
        this.dealCoveredTableauCards(new int[]{3,3}, new int[]{1,6}, setCardsBool, 3);
        this.dealTableauCards(new int[]{2,3,1,0,1,3}, 8, setCardsBool, 3);
        this.dealCoveredTableauCards(new int[]{3,2}, new int[]{13,4}, setCardsBool, 4);
        this.dealTableauCards(new int[]{2,3}, 6, setCardsBool, 4);
        this.dealCoveredTableauCards(new int[]{2,1,1,0}, new int[]{10,7,10,3}, setCardsBool, 5);
        this.dealTableauCards(new int[]{0,1,3}, 4, setCardsBool, 5);
        this.dealTableauCards(new int[]{2,0,1,0,2,0,2,0,1,3,2}, 13, setCardsBool, 6);

        this.dealCoveredStockCards(new int[]{2,3,3,0,0,2,1}, new int[]{5,11,9,9,7,12,8}, setCardsBool);
        this.fillStockWithRest(setCardsBool);

    }

    private void buildPreset2(){
        boolean[] setCardsBool = new boolean[52];
        //deal foundation
        this.dealFoundationCards(new int[]{4,4,4,4}, setCardsBool);

        //deal tableau
        this.dealTableauCards(new int[]{0}, 13, setCardsBool, 0);
        this.dealTableauCards(new int[]{1,0,1,0}, 13, setCardsBool, 1);
        this.dealCoveredTableauCards(new int[]{3}, new int[]{5}, setCardsBool, 2);
        this.dealTableauCards(new int[]{0,2,3}, 8, setCardsBool, 2);
        this.dealTableauCards(new int[]{3,1,0}, 8, setCardsBool, 3);
        this.dealTableauCards(new int[]{3}, 13, setCardsBool, 4);
        this.dealTableauCards(new int[]{3,2,0,2,3,1}, 11, setCardsBool, 5);
        this.dealTableauCards(new int[]{0}, 11, setCardsBool, 6);

        this.dealCoveredStockCards(new int[]{3,2}, new int[]{12,13}, setCardsBool);
        // Each fill call slides the lowest still-unplaced ids under the cards already dealt to
        // that column, so column 2 gets one hidden card beneath its covered and face-up cards.
        this.fillTableauFromDeck(1, setCardsBool, 2);
        this.fillTableauFromDeck(3, setCardsBool, 4);
        this.fillTableauFromDeck(3, setCardsBool, 5);
        this.fillTableauFromDeck(5, setCardsBool, 6);

        this.fillStockWithRest(setCardsBool);
    }
    /**
     * Appends explicit suit and rank cards to the stock in array order with cover true;
     * fillStockWithRest later appends the remaining cards after them.
     */
    private void dealCoveredStockCards(int[] suits, int[] ranks, boolean[] setCardsBool){
        CardPile stockPile = this.table.getPile(SlotType.Stock);
        for(int i=0;i<suits.length;i++){
            int cardId = this.table.getNumberOfCardsPerSuit() * suits[i] + ranks[i] -1;
            setCardsBool[cardId] = true;
            Card card = this.table.getCardByCardId(cardId);
            this.table.setCover(card, true);
            stockPile.add(cardId);
        }
    }

    /**
     * Appends each unflagged id to the stock in ascending order, covered. It does not set the
     * flags, so it belongs at the end of a preset.
     */
    private void fillStockWithRest(boolean[] setCardsBool){
        CardPile stockPile = this.table.getPile(SlotType.Stock);
        for(int i=0;i<setCardsBool.length;i++){
            if(setCardsBool[i] == false){
                Card card = this.table.getCardByCardId(i);
                this.table.setCover(card, true);
                stockPile.add(i);
            }
        }
    }

    /**
     * Builds a face-up run of descending ranks starting at topRank, one rank lower per entry, with
     * suits[i] choosing each card's suit, and appends it in order. With suits {2,3}, topRank 6 and
     * 13 cards per suit, the ids are 6 + 26 − 1 = 31 and 5 + 39 − 1 = 43.
     */
    private void dealTableauCards(int[] suits, int topRank, boolean[] setCardsBool, int index){
        CardPile tableauPile = this.table.getPile(SlotType.Tableau, index);
        for(int i =0; i< suits.length; i++){
            int cardId = topRank-i + this.table.getNumberOfCardsPerSuit() *suits[i] -1;
            setCardsBool[cardId] = true;
            Card card = this.table.getCardByCardId(cardId);
            this.table.setCover(card, false);
            tableauPile.add(cardId);
        }
    }

    private void buildPreset3(){
        boolean[] setCardsBool = new boolean[52];
        this.dealFoundationCards(new int[]{2,7,1,3},setCardsBool);
        this.dealTableauCards(new int[]{3,1,3,1,3,1},13,setCardsBool,0);
        this.dealTableauCards(new int[]{0,2,0,2},13,setCardsBool,1);
        this.dealTableauCards(new int[]{2,3,1,3,2,3,2,3,2,3,2},13,setCardsBool,2);
        this.dealCoveredTableauCards(new int[]{1,0,2}, new int[]{13,9,8}, setCardsBool, 3);
        this.dealTableauCards(new int[]{2},6,setCardsBool,3);
        this.dealCoveredTableauCards(new int[]{2,1,0,0,0,0}, new int[]{2,9,8,6,5,3}, setCardsBool, 4);
        this.dealTableauCards(new int[]{2},4,setCardsBool,4);
        this.dealCoveredTableauCards(new int[]{3,3}, new int[]{5,7}, setCardsBool, 6);
        this.dealTableauCards(new int[]{0,2,0},12,setCardsBool,6);
        this.dealCoveredStockCards(new int[]{0,0}, new int[]{7,4}, setCardsBool);

        this.fillStockWithRest(setCardsBool);
    }

    private void buildPreset4(){
        boolean[] setCardsBool = new boolean[52];
        this.dealFoundationCards(new int[]{7,7,1,3},setCardsBool);
        this.dealTableauCards(new int[]{3,1,3,1,3,1},13,setCardsBool,0);
        this.dealTableauCards(new int[]{0,2,0,2},13,setCardsBool,1);
        this.dealTableauCards(new int[]{2,3,1,3,2,3,2,3,2},13,setCardsBool,2);
        this.dealCoveredTableauCards(new int[]{1,0,2}, new int[]{13,9,8}, setCardsBool, 3);
        this.dealTableauCards(new int[]{2,3},6,setCardsBool,3);
        this.dealCoveredTableauCards(new int[]{2,1,0}, new int[]{2,9,8}, setCardsBool, 4);
        this.dealTableauCards(new int[]{2},3,setCardsBool,4);
        this.dealCoveredTableauCards(new int[]{3,3,2}, new int[]{7,4,4}, setCardsBool, 6);
        this.dealTableauCards(new int[]{0,2,0},12,setCardsBool,6);

        this.fillStockWithRest(setCardsBool);
    }

    private void buildPreset5(){
        boolean[] setCardsBool = new boolean[52];
        this.dealFoundationCards(new int[]{4,12,2,13},setCardsBool);
        this.dealTableauCards(new int[]{0,2,0,2,0,2,0,2,0,2},13,setCardsBool,0);
        this.dealTableauCards(new int[]{1},13,setCardsBool,1);
        this.dealCoveredTableauCards(new int[]{2,2}, new int[]{3,13}, setCardsBool, 2);
        this.dealTableauCards(new int[]{0,2,0,2,0,2,0,2},12,setCardsBool,2);

        this.fillStockWithRest(setCardsBool);
    }

    private void buildPreset6(){
        boolean[] setCardsBool = new boolean[52];
        this.dealFoundationCards(new int[]{9,6,11,10},setCardsBool);
        this.dealTableauCards(new int[]{0,1},10,setCardsBool,0);
        this.dealTableauCards(new int[]{0},11,setCardsBool,1);
        this.dealCoveredTableauCards(new int[]{1}, new int[]{7}, setCardsBool, 2);
        this.dealTableauCards(new int[]{0},12,setCardsBool,2);
        this.dealCoveredTableauCards(new int[]{0,1,2,3}, new int[]{13,13,13,13}, setCardsBool, 3);
        this.dealTableauCards(new int[]{3},12,setCardsBool,3);
        this.dealCoveredStockCards(new int[]{1,1,3,1,1,2}, new int[]{12,11,11,8,10,12}, setCardsBool);

        this.fillStockWithRest(setCardsBool);
    }

    private void buildPreset7(){
        boolean[] setCardsBool = new boolean[52];
        this.dealFoundationCards(new int[]{9,4,9,11},setCardsBool);
        this.dealCoveredTableauCards(new int[]{0,0,1,2,0,3}, new int[]{12,11,10,10,10,12}, setCardsBool, 0);
        this.dealTableauCards(new int[]{1},6,setCardsBool,0);
        this.dealCoveredTableauCards(new int[]{0,1,2,3,1,1}, new int[]{13,13,13,13,12,11}, setCardsBool, 1);
        this.dealTableauCards(new int[]{2},12,setCardsBool,1);
        this.dealTableauCards(new int[]{2},11,setCardsBool,2);
        this.dealCoveredStockCards(new int[]{1,1,1,1}, new int[]{9,8,7,5}, setCardsBool);

        this.fillStockWithRest(setCardsBool);
    }

    private void buildPreset8(){
        boolean[] setCardsBool = new boolean[52];
        this.dealFoundationCards(new int[]{7,4,0,5},setCardsBool);
        this.dealTableauCards(new int[]{2,3,2,3},13,setCardsBool,0);
        this.dealTableauCards(new int[]{0,2,3,2,0,1},13,setCardsBool,1);
        this.dealTableauCards(new int[]{3,1,0,1,3,2,3,2},13,setCardsBool,2);
        this.dealTableauCards(new int[]{0,2,3,2},8,setCardsBool,3);
        this.dealTableauCards(new int[]{1,0,1,0,2,3,1},13,setCardsBool,4);
        this.dealCoveredTableauCards(new int[]{1,1,2,2}, new int[]{5,9,1,3}, setCardsBool, 5);
        this.dealTableauCards(new int[]{1},6,setCardsBool,5);
        this.dealCoveredStockCards(new int[]{2,2}, new int[]{4,2}, setCardsBool);

        this.fillStockWithRest(setCardsBool);
    }

    /**
     * Puts ace through queen of every suit on the foundations (48 cards) and the four kings, ids
     * 12, 25, 38 and 51, covered in the stock. That covers all 52 ids, so no fill step is needed.
     */
    private void buildPreset0(){
        boolean[] setCardsBool = new boolean[52];
        // Deal cards to foundation
        this.dealFoundationCards(new int[] {12, 12, 12, 12}, setCardsBool);
        this.dealCoveredStockCards(new int[]{0,1,2,3},new int[]{13,13,13,13},setCardsBool);
    }

    /**
     * Indices 0 to 8 select a preset, and any other value falls back to preset 0; the table is
     * filled in place and returned.
     */
    public GameTable distributeCardsCheat(int cheat_preset_deck_index){
        switch (cheat_preset_deck_index){
            case 0:
                this.buildPreset0();
                break;
            case 1:
                this.buildPreset1();
                break;
            case 2:
                this.buildPreset2();
                break;
            case 3:
                this.buildPreset3();
                break;
            case 4:
                this.buildPreset4();
                break;
            case 5:
                this.buildPreset5();
                break;
            case 6:
                this.buildPreset6();
                break;
            case 7:
                this.buildPreset7();
                break;
            case 8:
                this.buildPreset8();
                break;
            default:
                this.buildPreset0();

        }
        return this.table;
    }
}
