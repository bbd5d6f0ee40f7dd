package com.alvolor.solitaireandroid.gameplay.core;

/**
 * The kinds of pile on a table. Names are written into step JSON and into "common_" string ids,
 * so they must not be renamed. Waste is the FreeCell free cell and the Klondike/TriPeaks waste.
 */
public enum SlotType {
    None, Tableau, Foundation, Waste, Stock
}
