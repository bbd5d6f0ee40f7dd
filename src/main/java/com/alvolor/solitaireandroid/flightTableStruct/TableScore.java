/*
 * Lists score keys in PascalCase, unlike the camel-case keys of the other tables, plus a separate
 * VALUE field; there are no methods or state. Keys without a prefix form one move-scoring set,
 * while FreeCell, TriPeaks and Spider keys carry their mode as a prefix. Per-second bonus and
 * max-time keys exist for every set, but per-move bonus keys exist only in the unprefixed set.
 */
package com.alvolor.solitaireandroid.flightTableStruct;

public final class TableScore {
    public final static String VALUE = "value";
    /**
     * The unprefixed move keys, TableauToFoundation through WasteToFoundation, are separate
     * strings from the FreeCellTableauToFoundation and SpiderTableauToFoundation keys below.
     */
    public final static String KEY_TABLEAU_TO_FOUNDATION = "TableauToFoundation";
    public final static String KEY_FOUNDATION_TO_TABLEAU = "FoundationToTableau";
    public final static String KEY_WASTE_TO_TABLEAU = "WasteToTableau";
    public final static String KEY_TURN_OVER = "TurnOver";
    public final static String KEY_RECYCLE = "Recycle";
    public final static String KEY_INACTIVITY_PUNISH = "InactivityPunish";
    public final static String KEY_WASTE_TO_FOUNDATION = "WasteToFoundation";
    public final static String KEY_FREE_CELL_TABLEAU_TO_FOUNDATION = "FreeCellTableauToFoundation";
    public final static String KEY_FREE_CELL_EXTRA_POINTS = "FreeCellExtraPoints";
    public final static String KEY_FREE_CELL_BONUS_SCORE_PRE_SECOND = "FreeCellBonusScorePreSecond";
    public final static String KEY_FREE_CELL_BONUS_MAX_TIME = "FreeCellBonusMaxTime";
    /**
     * BonusScorePreMove and BonusMaxMove have no FreeCell, TriPeaks or Spider counterpart among
     * these keys.
     */
    public final static String KEY_BONUS_SCORE_PRE_MOVE = "BonusScorePreMove";
    public final static String KEY_BONUS_MAX_MOVE = "BonusMaxMove";
    public final static String KEY_BONUS_SCORE_PRE_SECOND = "BonusScorePreSecond";
    public final static String KEY_BONUS_MAX_TIME = "BonusMaxTime";
    public final static String KEY_TRI_PEAKS_EXTRA_POINTS = "TriPeaksExtraPoints";
    public final static String KEY_TRI_PEAKS_BONUS_SCORE_PRE_SECOND = "TriPeaksBonusScorePreSecond";
    public final static String KEY_TRI_PEAKS_TABLEAU_TO_WASTE = "TriPeaksTableauToWaste";
    public final static String KEY_TRI_PEAKS_BONUS_MAX_TIME = "TriPeaksBonusMaxTime";
    public final static String KEY_SPIDER_EXTRA_POINTS = "SpiderExtraPoints";
    public final static String KEY_SPIDER_BONUS_SCORE_PRE_SECOND = "SpiderBonusScorePreSecond";
    public final static String KEY_SPIDER_BONUS_MAX_TIME = "SpiderBonusMaxTime";
    public final static String KEY_SPIDER_REVEAL = "SpiderReveal";
    public final static String KEY_SPIDER_TABLEAU_TO_FOUNDATION = "SpiderTableauToFoundation";
    /**
     * TriPeaksBonusStreak sits apart from the other TriPeaks keys but holds a distinct string like
     * every other key.
     */
    public final static String KEY_TRI_PEAKS_BONUS_STREAK = "TriPeaksBonusStreak";
}
