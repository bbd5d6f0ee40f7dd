/*
 * Lays out a solitaire table in screen pixels. initialize picks paddings, spacing factors and a
 * card size that fits both the tableau count across and a tall pile down. computeCoordinate then
 * fills the slot origins for foundations, stock, waste and piles in one of four arrangements,
 * chosen by orientation and the handedness setting. getSlotCoordinate turns a slot and a position
 * within it into a point, shrinking tableau gaps on each call so the pile fits the height left
 * above the bottom UI. The Distribution preset is shared state: initialize writes it, every layout
 * reads it, and the portrait layouts also overwrite two of its spaces, so calls must run
 * initialize, computeCoordinate, then lookups.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import android.content.res.Configuration;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.BannerPlacementProvider;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.GuideLineConstants;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;

public class DrawingDistribution {
    /**
     * Layout parameters. Paddings and spaces are fractions of screen width or height, the
     * cardStack factors are multiples of card height (vertical) or card width (horizontal), and
     * cardWidth/cardHeight are pixels.
     */
    public static class Distribution {
        public float paddingLeft;
        public float paddingTop;
        public float paddingTopExtra;  //extra vertical space from paddingTop to stock / waste cards
        public float paddingRight;
        public float paddingBottom;
        /**
         * Landscape only: margins above and below the foundation column; the height left after
         * them and the foundation cards is split into equal gaps between foundations.
         */
        public float paddingTopFoundation;
        public float paddingBottomFoundation;
        public float paddingTopStockWaste;

        /**
         * Each is multiplied by card height to give the pixel steps pileStackSpace and
         * pileStackSpaceCover.
         */
        public float cardStackVertical;
        public float cardStackVerticalCover;
        public float cardStackHorizontal;

        public float spaceStockPile;  //vertical space from stock to tableau pile
        /**
         * Landscape adds this as a vertical fraction below the waste card to place the stock; the
         * portrait layouts overwrite it with the horizontal gap between tableau columns.
         */
        public float spaceStockWaste; //space between stock and waste
        public float spaceWasteFoundation; // horizontal space from waste to foundation on 1st row (portrait only)
        public float cardWidth;
        public float cardHeight;

        /**
         * Landscape only: height fraction added to the pile row when a top banner shows; it does
         * not enter the card size.
         */
        public float spaceTopBanner;
    }

    /**
     * Pixel origins of each slot plus pixel step vectors for fanning cards. The arrays are sized
     * once from the table counts; the layouts fill only index 0 of stock and waste.
     */
    public static class SlotCoordinates {
        public Point[] foundations;
        public Point[] piles;
        /**
         * Both are (0, y) steps; computeStackPoints starts its second and third spacing from
         * pileStackSpace and its first from pileStackSpaceCover.
         */
        public Point pileStackSpace;
        public Point pileStackSpaceCover;
        public Point[] stock;
        public Point[] waste;
        /**
         * (x, 0) step used per extra waste card, and in the portrait handedness layout to shift
         * waste and foundations.
         */
        public Point wasteStackSpace;

        SlotCoordinates(GameTable game) {
            foundations = new Point[game.getNumberOfFoundations()];
            piles = new Point[game.getNumberOfTableaus()];
            stock = new Point[game.getNumberOfStocks()];
            waste = new Point[game.getNumberOfWastes()];
        }
    }

    /**
     * Pixel card size written by initialize together with preset.cardWidth/cardHeight; the getters
     * return these copies.
     */
    private float cardWidth;
    private float cardHeight;
    protected Distribution preset = new Distribution();
    protected SlotCoordinates slotCoordinates;

    /**
     * Needs a current gameplay handler with a table. The arrays get that table's counts, and
     * computeCoordinate later indexes them with the counts of the table current then, so both must
     * agree.
     */
    public DrawingDistribution() {
        GameTable game = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();

        slotCoordinates = new SlotCoordinates(game);
    }

    /**
     * Returns three vertical spacings {first, second, third} for a pile described by stackCount.
     * Overflow beyond the usable height is taken proportionally from the first two, each clamped
     * at a floor, and whatever remains comes off the third.
     */
    private Point[] computeStackPoints(int[] stackCount, boolean pileFU) {
        View rootView = GamePlayManager.getInstance().getMainActivity().getWindow().getDecorView();
        int rootViewHeight = rootView.getHeight();
        // Usable height is read in pixels from the live decor view on every call; landscape
        // subtracts the banner fragment's bottom, portrait the game UI layout height.
        int gameUILayoutHeight = 0;
        if (GamePlayUIHelper.isLandscapeMode()) {
            gameUILayoutHeight = GamePlayManager.getInstance().getGamePlayUiController().getAdsBannerViewFragmentBottom();
        }
        else {
            gameUILayoutHeight = GamePlayManager.getInstance().getGamePlayUiController().getGameUiLayoutHeight();
        }

        Configuration configuration = GamePlayManager.getInstance().getMainActivity().getResources().getConfiguration();
        int usableHeight = rootViewHeight;
        // Portrait also removes the top padding fraction and one card height, matching the
        // portrait pile origin one card height below paddingTop (spaceStockPile is 0).
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            usableHeight = (int) (rootViewHeight * ( 1.0f - preset.paddingTop));
            usableHeight = (int) (usableHeight - preset.cardHeight);
        }
        int height = usableHeight - gameUILayoutHeight;

        Point pileStackSpaceBack = new Point(0, 0);
        Point pileStackSpaceFront = new Point(0, 0);
        Point pileStackSpaceCover = new Point(0, 0);

        Point[] stackPoints = new Point[3];

        // Before computeCoordinate has stored the spacings they are null, and these zero vectors
        // are used instead.
        pileStackSpaceCover = (slotCoordinates.pileStackSpaceCover != null ? slotCoordinates.pileStackSpaceCover : pileStackSpaceCover);
        pileStackSpaceBack = (slotCoordinates.pileStackSpace != null ? slotCoordinates.pileStackSpace : pileStackSpaceBack);
        // The third spacing starts equal to the second; both come from pileStackSpace.
        pileStackSpaceFront = (slotCoordinates.pileStackSpace != null ? slotCoordinates.pileStackSpace : pileStackSpaceBack);

        stackPoints[0] = pileStackSpaceCover;
        stackPoints[1] = pileStackSpaceBack;
        stackPoints[2] = pileStackSpaceFront;

        // Example: cardHeight 200, first spacing 20, second and third 60, stackCount {3, 2, 5},
        // height 500. Then stackHeight = 200+4*60+2*60+3*20 = 620, an overflow of 120.
        float stackHeight = computeStackHeight(stackCount, stackPoints);
        // Makes every second gap shrink by the same fraction as every first gap; in the example
        // 60/20 = 3.
        float pickSpaceRatio = stackPoints[1].y / stackPoints[0].y;
        float step;
        if (stackHeight > height) {
            // The overflow is spread so that each first gap loses step and each second gap
            // step*ratio, summing to the overflow. Example: 120/(3+2*3) = 13.3.
            step = (stackHeight - height) / (stackCount[0] + stackCount[1]  * pickSpaceRatio) ;
        }
        else {
            step = 0;
        }

        // Floor divisor for the second spacing: a tenth of the total card count, but at least 1.5.
        // The example's 10 cards give max(1.0, 1.5) = 1.5, a floor of 60/1.5 = 40.
        float backSpaceRatio = Math.max((stackCount[0] + stackCount[1] + stackCount[2]) / 10.0f, 1.5f);
        Point pileStackSpaceCover1 = new Point(0, stackPoints[0].y /4);
        Point pileStackSpaceCover2 = new Point(0, stackPoints[0].y - step);
        // The first spacing never goes below a quarter of its start, and pileFU jumps straight to
        // that floor. Example: 20-13.3 = 6.7 stays above 5, so it is kept.
        stackPoints[0] = (pileFU || stackPoints[0].y - step < stackPoints[0].y/4  ? pileStackSpaceCover1 : pileStackSpaceCover2);

        Point pileStackSpaceBack1 = new Point(0, stackPoints[1].y / backSpaceRatio);
        Point pileStackSpaceBack2 = new Point(0, stackPoints[1].y - step * pickSpaceRatio);
        // Same rule for the second spacing against its floor. In the example 60-13.3*3 = 20 falls
        // below 40, so it clamps to 40, leaving overflow for the pass below.
        stackPoints[1] = (pileFU || stackPoints[1].y - step * pickSpaceRatio < stackPoints[1].y/backSpaceRatio ? pileStackSpaceBack1 : pileStackSpaceBack2);


        // Whatever the clamped first pass could not absorb comes off the front spacing alone,
        // which has no floor. In the example 200+4*60+2*40+3*6.7 = 540, so front drops by 40/4 = 10
        // to 50.
        stackHeight = computeStackHeight(stackCount, stackPoints);

        // A third group of one card has no third gaps, so its spacing is left unchanged.
        if (stackHeight > height && stackCount[2] > 1) {
            step = (stackHeight - height) / (stackCount[2] - 1);
        }
        else {
            step = 0;
        }

        stackPoints[2] = new Point(0, stackPoints[2].y - step);

        return stackPoints;
    }

    /**
     * Pixel height of the fanned pile: one full card plus stackCount[0] first gaps, stackCount[1]
     * second gaps and stackCount[2]-1 third gaps.
     */
    private float computeStackHeight(int[] stackCount, Point[] stackPoints) {
        float stackHeight = preset.cardHeight + (stackCount[2] - 1) * stackPoints[2].y + stackCount[1] * stackPoints[1].y + stackCount[0] * stackPoints[0].y;
        return  stackHeight;
    }

    /**
     * Converts a card position into counts of first, second and third spacings, from index and the
     * pile's back and face counts. Traces: (3,3,0) gives {3,0,2}, (2,0,2) gives {0,2,1}, (0,2,0)
     * gives {1,0,0}, and (1,0,0) gives {0,0,0}, the pile origin.
     */
    private int[] computeStackOffsets(int index, int back, int face) {
        int backUp = back;
        int frontUp = face;
        // One step is removed first, from back if any, else face, else index.
        if (backUp > 0) {
            backUp--;
        }
        else if (frontUp > 0) {
            frontUp--;
        }
        else {
            index--;
        }

        // When back or face cards exist, one index unit moves into the face count.
        if (index > 0) {
            if (back + face > 0) {
                index--;
                frontUp++;
            }
        }

        // If back cards exist and a face step is present, one face step goes back to the back
        // count, undoing the first removal.
        if (frontUp > 0) {
            if (back > 0) {
                frontUp--;
                backUp++;
            }
        }

        return new int[]{backUp, frontUp, index};
    }

    /**
     * Must run after initialize, as every layout reads the preset card size. True handedness picks
     * the layouts with foundations on the left in portrait and stock and waste on the right in
     * landscape; false picks the mirrored Handedness variants.
     */
    public void computeCoordinate(float screenWidth, float screenHeight) {
        boolean handedness = SettingManager.getInstance().getHandedness();

        /* Portrait mode */
        if (GamePlayUIHelper.isLandscapeMode() == false) { // portrait mode
            if (handedness) {
                computeCoordinatePortrait(screenWidth, screenHeight);
            }
            else {
                computeCoordinatePortraitHandedness(screenWidth, screenHeight);
            }

        }

        /* Landscape mode */
        else {
            if (handedness) {
                computeCoordinateLandscape(screenWidth, screenHeight);
            }
            else {
                computeCoordinateLandscapeHandedness(screenWidth, screenHeight);
            }
        }
    }

    /**
     * Landscape: a foundation column on the left, the tableau row after it, and waste above stock
     * on the right. Positions are built as screen fractions and scaled to pixels when stored.
     */
    protected void computeCoordinateLandscape(float screenWidth, float screenHeight) {
        GameTable game = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();

        //calculate from ratios
        float cardWidthRatio = preset.cardWidth/screenWidth;
        // Stack factors are turned into screen fractions through the card size fractions.
        float cardHeightRatio = preset.cardHeight/screenHeight;
        float cardStackVerticalRatio = preset.cardStackVertical * cardHeightRatio;
        float cardStackVerticalCoverRatio = preset.cardStackVerticalCover * cardHeightRatio;
        float cardStackHorizontalRatio = preset.cardStackHorizontal * cardWidthRatio;

        float pileSpaceRightRatio = (1.0f-game.getNumberOfTableaus()*cardWidthRatio - preset.paddingLeft - preset.paddingRight) / (float)(game.getNumberOfTableaus() - 1);

        // Width minus nine card widths, two waste fan steps and both paddings, split into four
        // equal gaps. Example: card 0.08 of the width gives fan step 0.028 and
        // (1-0.72-0.056-0.09)/4 = 0.0335.
        float wasteSpaceRatio = (1.0f-(9*cardWidthRatio + 2*cardStackHorizontalRatio) - preset.paddingLeft - preset.paddingRight) / 4.0f;
        // Equal vertical gaps between foundations. Example: 4 foundations of 0.15 height with 0.1
        // margins give (1-0.6-0.2)/3 = 0.067.
        float foundationSpaceRatio = (1.0f - game.getNumberOfFoundations()*cardHeightRatio - preset.paddingTopFoundation - preset.paddingBottomFoundation) / (float)(game.getNumberOfFoundations() - 1);

        // The tableau row starts two gaps and one card width to the right of the left padding.
        float pileSpacePadding = (wasteSpaceRatio*2 + cardWidthRatio);

        //backside stack slot coordinate
        slotCoordinates.pileStackSpace = new Point(0, cardStackVerticalRatio * screenHeight);
        slotCoordinates.pileStackSpaceCover = new Point(0, cardStackVerticalCoverRatio * screenHeight);
        slotCoordinates.wasteStackSpace = new Point(cardStackHorizontalRatio * screenWidth, 0);

        //foundation slot coordinate
        Log.d("computeCoordinate", "pileSpaceRatio = " + pileSpaceRightRatio * screenWidth);
        Log.d("computeCoordinate", "foundationSpaceRatio = " + pileSpaceRightRatio * screenHeight);

        for (int i = 0; i < game.getNumberOfFoundations(); i++) {
            slotCoordinates.foundations[i] = new Point( (preset.paddingLeft + wasteSpaceRatio) * screenWidth, ( preset.paddingTopFoundation + i*(cardHeightRatio + foundationSpaceRatio)) * screenHeight );
            Log.d("computeCoordinate", "foundations" + i + ": " + slotCoordinates.foundations[i].x + "," + slotCoordinates.foundations[i].y);
        }

        //piles slot coordinate
        for (int i = 0; i < game.getNumberOfTableaus(); i++) {
            // Piles sit edge to edge, i card widths apart, and start one cover spacing below
            // paddingTop plus any banner space.
            slotCoordinates.piles[i] = new Point( (preset.paddingLeft + pileSpacePadding + i*cardWidthRatio) * screenWidth, (preset.paddingTop + cardStackVerticalCoverRatio + preset.spaceTopBanner) * screenHeight );
            Log.d("computeCoordinate", "piles" + i + ": " + slotCoordinates.piles[i].x + "," + slotCoordinates.piles[i].y);
        }

        //stockwaste slot locate on the right hand side of the puzzle
        float wasteX = (1.0f - preset.paddingRight - wasteSpaceRatio - cardWidthRatio - cardStackHorizontalRatio*2);
        float wasteY = (preset.paddingTop + preset.paddingTopExtra + cardStackVerticalCoverRatio);
        slotCoordinates.waste[0] = new Point((wasteX) *screenWidth, (wasteY) *screenHeight) ;
        Log.d("computeCoordinate", "waste: " + slotCoordinates.waste[0].x + "," + slotCoordinates.waste[0].y);
        float stockX = (1.0f - preset.paddingRight - wasteSpaceRatio - cardWidthRatio - cardStackHorizontalRatio);
        float stockY = (preset.paddingTop + preset.paddingTopExtra + cardHeightRatio + preset.spaceStockWaste);
        slotCoordinates.stock[0] = new Point((stockX) *screenWidth, (stockY) *screenHeight) ;
        Log.d("computeCoordinate", "stock: " + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);

        Log.d("computeCoordinate", "done computing distribution");
    }

    /* Landscape handedness calculating coordinate */
    protected void computeCoordinateLandscapeHandedness(float screenWidth, float screenHeight) {
        // Mirror of the landscape layout: foundation column on the right, tableau row to its left,
        // and waste and stock on the left.
        GameTable game = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();

        //calculate from ratios
        float cardWidthRatio = preset.cardWidth/screenWidth;
        float cardHeightRatio = preset.cardHeight/screenHeight;
        float cardStackVerticalRatio = preset.cardStackVertical * cardHeightRatio;
        float cardStackVerticalCoverRatio = preset.cardStackVerticalCover * cardHeightRatio;
        float cardStackHorizontalRatio = preset.cardStackHorizontal * cardWidthRatio;

        //pileSpaceRight = foundationSpaceLeft, wasteSpaceLeft = foundationSpaceRight
        float wasteSpaceRatio = (1.0f-(9*cardWidthRatio + 2*cardStackHorizontalRatio) - preset.paddingLeft - preset.paddingRight) / 4.0f;

        float pileSpaceRightRatio = (1.0f-game.getNumberOfTableaus()*cardWidthRatio - preset.paddingLeft - preset.paddingRight) / (float)(game.getNumberOfTableaus() - 1);
        float foundationSpaceRatio = (1.0f - game.getNumberOfFoundations()*cardHeightRatio - preset.paddingTopFoundation - preset.paddingBottomFoundation) / (float)(game.getNumberOfFoundations() - 1);
        // Offset of the pile row from the right edge: two gaps, one card width and two waste fan
        // steps.
        float pileSpacePadding = (wasteSpaceRatio*2 + cardWidthRatio + cardStackHorizontalRatio * 2);


        //backside stack slot coordinate
        slotCoordinates.pileStackSpace = new Point(0, cardStackVerticalRatio * screenHeight);
        slotCoordinates.pileStackSpaceCover = new Point(0, cardStackVerticalCoverRatio * screenHeight);
        slotCoordinates.wasteStackSpace = new Point(cardStackHorizontalRatio * screenWidth, 0);
        Log.d("computeCoordinate", "pileSpaceRatio = " + pileSpaceRightRatio * screenWidth);
        Log.d("computeCoordinate", "foundationSpaceRatio = " + pileSpaceRightRatio * screenHeight);

        //foundation slot coordinate
        for (int i = 0; i < game.getNumberOfFoundations(); i++) {
            // The foundation column sits one gap and one card width inside the right padding.
            float foundationX = 1.0f - preset.paddingRight - wasteSpaceRatio - cardWidthRatio;
            float foundationY = preset.paddingTopFoundation + i*(cardHeightRatio + foundationSpaceRatio);
            slotCoordinates.foundations[i] = new Point(foundationX * screenWidth, ( foundationY * screenHeight));
            Log.d("computeCoordinate", "foundations" + i + ": " + slotCoordinates.foundations[i].x + "," + slotCoordinates.foundations[i].y);
        }

        //piles slot coordinate
        for (int i = 0; i < game.getNumberOfTableaus(); i++) {
            // Pile 0 is the rightmost and each next pile sits one card width further left; the
            // half card width shifts the whole row.
            float pileX = 1.0f - preset.paddingRight - pileSpacePadding - i*cardWidthRatio - cardWidthRatio/2;
            float pileY = (preset.paddingTop + cardStackVerticalCoverRatio + preset.spaceTopBanner);
            slotCoordinates.piles[i] = new Point( (pileX * screenWidth), (pileY * screenHeight) );
            Log.d("computeCoordinate", "piles" + i + ": " + slotCoordinates.piles[i].x + "," + slotCoordinates.piles[i].y);
        }
        //stock waste slot coordinate is in the left hand side of the puzzle
        float wasteX = (preset.paddingLeft + wasteSpaceRatio);
        float wasteY = (preset.paddingTop + preset.paddingTopExtra + cardStackVerticalCoverRatio);
        slotCoordinates.waste[0] = new Point((wasteX) *screenWidth, (wasteY) *screenHeight) ;
        Log.d("computeCoordinate", "waste: " + slotCoordinates.waste[0].x + "," + slotCoordinates.waste[0].y);
        float stockX = (preset.paddingLeft + wasteSpaceRatio + cardStackHorizontalRatio);
        float stockY = (preset.paddingTop + preset.paddingTopExtra + cardHeightRatio + preset.spaceStockWaste);
        slotCoordinates.stock[0] = new Point((stockX) *screenWidth, (stockY) *screenHeight) ;
        Log.d("computeCoordinate", "stock: " + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);

        Log.d("computeCoordinate", "done computing distribution");
    }


    /* Portrait mode calculating coordinate */
    protected void computeCoordinatePortrait(float screenWidth, float screenHeight) {
        // Portrait with foundations from the left on the top row, then waste and stock, and piles
        // below aligned to the same columns.
        GameTable game = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();


        //calculate from ratios
        float cardWidthRatio = preset.cardWidth/screenWidth;
        float cardHeightRatio = preset.cardHeight/screenHeight;
        float cardStackVerticalRatio = preset.cardStackVertical * cardHeightRatio;
        float cardStackVerticalCoverRatio = preset.cardStackVerticalCover * cardHeightRatio;
        float cardStackHorizontalRatio = preset.cardStackHorizontal * cardWidthRatio;
        // Equal gap between tableau columns. Example: 7 tableaus of width 0.13 with no padding
        // give (1-0.91)/6 = 0.015.
        float pileSpaceRightRatio = (1.0f-game.getNumberOfTableaus()*cardWidthRatio - preset.paddingLeft - preset.paddingRight) / (float)(game.getNumberOfTableaus() - 1);
        preset.spaceStockWaste = pileSpaceRightRatio; // horizontal space between waste and stock
        // The leftover width after foundations, waste with its fan, stock, and their gaps, so the
        // top row ends exactly at the right padding. Example: 4 foundations, card 0.13, fan
        // 0.0455, gap 0.015 gives 1-0.78-0.091-0.015-0.045 = 0.069.
        preset.spaceWasteFoundation = (1.0f-(game.getNumberOfFoundations()+2)*cardWidthRatio - cardStackHorizontalRatio*2 - preset.spaceStockWaste - preset.paddingLeft - preset.paddingRight - (game.getNumberOfFoundations() - 1)*pileSpaceRightRatio);

        //backside stack slot coordinate
        slotCoordinates.pileStackSpace = new Point(0, cardStackVerticalRatio * screenHeight);
        slotCoordinates.pileStackSpaceCover = new Point(0, cardStackVerticalCoverRatio * screenHeight);
        slotCoordinates.wasteStackSpace = new Point(cardStackHorizontalRatio * screenWidth, 0);

        Log.d("computeCoordinate", "pileSpaceRatio = " + pileSpaceRightRatio * screenWidth);
        Log.d("computeCoordinate", "foundationSpaceRatio = " + pileSpaceRightRatio * screenHeight);

        //foundation slot coordinate
        float wasteX;
        // A foundation count above the array length set in the constructor, or a count of zero
        // (index -1 below), throws inside this block.
        try {
            for (int i = 0; i < game.getNumberOfFoundations(); i++) {
                float foundationX = preset.paddingLeft + i * (cardWidthRatio + pileSpaceRightRatio);
                float foundationY = preset.paddingTop;
                slotCoordinates.foundations[i] = new Point(foundationX * screenWidth, foundationY * screenHeight);
                Log.d("computeCoordinate", "foundations" + i + ": " + slotCoordinates.foundations[i].x + "," + slotCoordinates.foundations[i].y);
            }

            // The waste starts one card width plus the leftover space after the last foundation.
            wasteX = slotCoordinates.foundations[game.getNumberOfFoundations() - 1].x / screenWidth + cardWidthRatio + preset.spaceWasteFoundation;
        }  catch (Exception e) {
            CrashlyticsHelper.logException(e);

            // Log the error and kill the game, as the layout cannot be computed.
            try {
                KaErrorLog.getSharedInstance().logError("Weird DrawingDistribution", "Setting game mode " + SettingManager.getInstance().getCurrentGamePlayMode() + "; Handler game mode " + GamePlayManager.getInstance().getCurrentGameMode());
                GamePlayManager.getInstance().getMainActivity().finish();
                Process.killProcess(Process.myPid());
            } catch (Exception e1) {
                CrashlyticsHelper.logException(e1);
            }
            // Returning here leaves waste, stock and piles as they were.
            return;
        }

        //stockwaste slot coordinate
        float wasteY = preset.paddingTop;
        slotCoordinates.waste[0] = new Point(wasteX * screenWidth, wasteY * screenHeight);
        Log.d("computeCoordinate", "waste: " + slotCoordinates.waste[0].x + "," + slotCoordinates.waste[0].y);
        // The stock follows the waste card, its two fan steps and one column gap.
        float stockX = slotCoordinates.waste[0].x / screenWidth + cardStackHorizontalRatio * 2 + cardWidthRatio + preset.spaceStockWaste;
        float stockY = preset.paddingTop;
        slotCoordinates.stock[0] = new Point(stockX * screenWidth, stockY * screenHeight);
        Log.d("computeCoordinate", "stock: " + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);

        //piles slot coordinate
        for (int i = 0; i < game.getNumberOfTableaus(); i++) {
            // Pile i uses the same x formula as foundation i, so they share columns.
            float pileX = preset.paddingLeft + i * (cardWidthRatio + pileSpaceRightRatio);
            float pileY = preset.paddingTop + preset.spaceStockPile + cardHeightRatio;
            slotCoordinates.piles[i] = new Point(pileX * screenWidth, pileY * screenHeight);
            Log.d("computeCoordinate", "piles" + i + ": " + slotCoordinates.piles[i].x + "," + slotCoordinates.piles[i].y);
        }

        Log.d("computeCoordinate", "done computing distribution");
    }


    /* Portrait handedness calculating coordinate */
    protected void computeCoordinatePortraitHandedness(float screenWidth, float screenHeight) {
        // Mirror of the portrait layout: stock at the top left, waste after it, foundations after
        // the waste, and piles numbered from the right.
        GameTable game = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();


        //calculate from ratios
        float cardWidthRatio = preset.cardWidth/screenWidth;
        float cardHeightRatio = preset.cardHeight/screenHeight;


        float cardStackVerticalRatio = preset.cardStackVertical * cardHeightRatio;
        float cardStackVerticalCoverRatio = preset.cardStackVerticalCover * cardHeightRatio;
        float cardStackHorizontalRatio = preset.cardStackHorizontal * cardWidthRatio;

        float pileSpaceRightRatio = (1.0f-game.getNumberOfTableaus()*cardWidthRatio - preset.paddingLeft - preset.paddingRight) / (float)(game.getNumberOfTableaus() - 1);
        preset.spaceStockWaste = pileSpaceRightRatio; // horizontal space between stock and waste
        preset.spaceWasteFoundation = (1.0f-(game.getNumberOfFoundations()+2)*cardWidthRatio - cardStackHorizontalRatio*2 - preset.spaceStockWaste - preset.paddingLeft - preset.paddingRight - (game.getNumberOfFoundations() - 1)*pileSpaceRightRatio);




        //backside stack slot coordinate
        slotCoordinates.pileStackSpace = new Point(0, cardStackVerticalRatio * screenHeight);
        slotCoordinates.pileStackSpaceCover = new Point(0, cardStackVerticalCoverRatio * screenHeight);
        slotCoordinates.wasteStackSpace = new Point(cardStackHorizontalRatio * screenWidth, 0);
        Log.d("computeCoordinate", "pileSpaceRatio = " + pileSpaceRightRatio * screenWidth);
        Log.d("computeCoordinate", "foundationSpaceRatio = " + pileSpaceRightRatio * screenHeight);


        //stockwaste slot coordinate
        slotCoordinates.stock[0] = new Point(preset.paddingLeft * screenWidth, preset.paddingTop * screenHeight);
        Log.d("computeCoordinate", "stock" + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);
        // After the stock, a column gap and room for two fan steps, the waste is moved by -2 waste
        // steps through tpm.
        slotCoordinates.waste[0] = new Point((slotCoordinates.stock[0].x / screenWidth + cardWidthRatio + preset.spaceStockWaste + cardStackHorizontalRatio*2) * screenWidth, (preset.paddingTop) * screenHeight).tpm(slotCoordinates.wasteStackSpace, -2);
        Log.d("computeCoordinate", "waste" + slotCoordinates.waste[0].x + "," + slotCoordinates.waste[0].y);

        //foundation slot coordinate
        for (int i = 0; i < game.getNumberOfFoundations(); i++) {
            float foundationX = slotCoordinates.waste[0].x / screenWidth + cardWidthRatio + i * (cardWidthRatio + pileSpaceRightRatio) + preset.spaceWasteFoundation;
            float foundationY = preset.paddingTop;
            // Each foundation is moved by +2 waste steps, the opposite of the waste's shift.
            slotCoordinates.foundations[i] = new Point(foundationX * screenWidth, foundationY * screenHeight).tpm(slotCoordinates.wasteStackSpace, 2);
            Log.d("computeCoordinate", "foundations" + i + ": " + slotCoordinates.foundations[i].x + "," + slotCoordinates.foundations[i].y);
        }




        //piles slot coordinate
        for (int i = 0; i < game.getNumberOfTableaus(); i++) {
            // Column index is reversed, so with 7 tableaus pile 0 sits in column 6 at the right.
            float pileX = preset.paddingLeft + (game.getNumberOfTableaus()-1-i) * (cardWidthRatio + pileSpaceRightRatio);
            float pileY = preset.paddingTop  + preset.spaceStockPile + cardHeightRatio;
            slotCoordinates.piles[i] = new Point(pileX * screenWidth, pileY * screenHeight);
            Log.d("computeCoordinate", "piles" + i + ": " + slotCoordinates.piles[i].x + "," + slotCoordinates.piles[i].y);
        }




        Log.d("computeCoordinate", "done computing distribution");
    }


    public float getCardHeight() {
        return cardHeight;
    }

    public float getCardWidth() {
        return cardWidth;
    }

    /**
     * Tallest pile in card heights: one card, 6 cover gaps and 12 regular gaps, which is 0.6+1+3.6
     * = 5.2 with the presets. Only the landscape sizing reads it.
     */
    protected float getMaxCardHeightRatio() {
        return  preset.cardStackVerticalCover * 6 + 1.0f + preset.cardStackVertical * 12;
    }

    /**
     * The card width limit divides the width by the tableau count.
     */
    protected int getMaxCardsPerRow() {
        GameTable game = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();
        return game.getNumberOfTableaus();
    }

    /**
     * Stock ignores index and extra, and always answers slot 0. Waste ignores index and is moved
     * by extra waste steps. Tableau uses a one-card pile, so no gap shrinking applies.
     */
    public Point getSlotCoordinate(SlotType slotType, int index, int extra){
        switch (slotType) {
            case Foundation:
                return slotCoordinates.foundations[index];
            case Stock:
                return slotCoordinates.stock[0];
            case Waste:
                return slotCoordinates.waste[0].tpm(slotCoordinates.wasteStackSpace, extra);
            case Tableau:
                return getSlotCoordinate(index, extra, 0, 0, false, new int[]{0, 0, 1});
        }
        // Reached by any slot type without a case above.
        return new Point(0, 0);
    }

    /**
     * Sets the preset for the current orientation and the card size, which is the smaller of the
     * width limit and the height limit. Must run before computeCoordinate.
     */
    public void initialize(float screenWidth, float screenHeight) {

        /* Portrait mode */
        if (GamePlayUIHelper.isLandscapeMode() == false) { // portrait mode
            preset.paddingLeft = getPaddingLeft(false);
            preset.paddingRight = getPaddingRight(false);
            preset.paddingTop = getPaddingTop(false);
            preset.paddingBottom = 0.0f;
            preset.spaceStockPile = 0.0f; // vertical space from stock to tableau pile
            preset.cardStackVertical = 0.3f; //vertical space from tableau card to tableau card
            preset.cardStackVerticalCover = 0.1f; // vertical space from covered tableau card to tableau card
            preset.cardStackHorizontal = 0.35f; //horizontal space from stock to waste & waste to foundation


            // A top banner enlarges paddingTop before sizing, so portrait cards shrink to make
            // room.
            if (GamePlayManager.getInstance().getMainActivity().isBannerAdEnabled() && BannerPlacementProvider.isTopBannerPlacement()) {
                preset.paddingTop += GuideLineConstants.getBannerDimensionHeightPercent(GamePlayManager.getInstance().getMainActivity()); // set vertical space above stock+waste+foundation starting point
            }

            float cardWidthMax = (1.0f/getMaxCardsPerRow()) * screenWidth;
            // This limit is a card width: the height budget over 6.2 card heights (6 cover gaps,
            // 12 regular gaps and 2 cards) times the width-to-height ratio. Example: 1080x2000, 7
            // tableaus, padding 0.1 gives min(154.3, 1800/6.2*0.637 = 185.0) = 154.3, and then
            // height 242.1.
            float cardHeightMax = ( 1.0f - preset.paddingTop - preset.spaceStockPile) * screenHeight / (preset.cardStackVerticalCover * 6 + 2.0f + preset.cardStackVertical * 12) * 0.637168142f;
            float cardWidth = Math.min(cardWidthMax, cardHeightMax);      // keep the card aspect ratio
            float cardHeight = cardWidth / 0.637168142f;
            this.cardWidth = cardWidth;
            this.cardHeight = cardHeight;
            preset.cardWidth = cardWidth;
            preset.cardHeight = cardHeight;
        }
        /* Landscape mode */
        else { // landscape mode
            preset.paddingLeft = getPaddingLeft(true);
            preset.paddingRight = getPaddingRight(true);
            preset.paddingTop = getPaddingTop(true);
            preset.paddingTopExtra = 0.25f;
            preset.paddingBottom = 0.0f;
            preset.spaceStockPile = 0.0f; // vertical space from stock to tableau pile
            preset.spaceStockWaste = 0.05f;
            preset.cardStackVertical = 0.3f; //vertical space from tableau card to tableau card
            preset.cardStackVerticalCover = 0.1f; // vertical space from covered tableau card to tableau card
            preset.cardStackHorizontal = 0.35f; //horizontal space from stock to waste & waste to foundation
            preset.paddingTopFoundation = 0.1f;// 10% vertical space above foundations
            preset.paddingBottomFoundation = 0.1f;// 10% vertical space below foundations
            preset.paddingTopStockWaste = 0.0f;// add vertical space to stock/waste starting point


            preset.spaceTopBanner = 0.0f;
            if (GamePlayManager.getInstance().getMainActivity().isBannerAdEnabled() && BannerPlacementProvider.isTopBannerPlacement()) {
                // Landscape banners only push the pile row down through spaceTopBanner; card size
                // is unaffected.
                preset.spaceTopBanner = GuideLineConstants.LANDSCAPE_MAIN_GAME_BANNER_AD_BOTTOM_LINE_PERCENT;
            }

            float cardWidthMax = screenWidth * (1.0f - preset.paddingLeft - preset.paddingRight) * (1.0f/getMaxCardsPerRow());
            // Also a width: the height budget over getMaxCardHeightRatio times the ratio. Example:
            // 2000x1080 gives min(2000*0.91/7 = 260, 1080/5.2*0.637 = 132.3) = 132.3, and then
            // height 207.7.
            float cardHeightMax = ( 1.0f - preset.paddingTop - preset.spaceStockPile) * screenHeight / getMaxCardHeightRatio() * 0.637168142f;
            float cardWidth = Math.min(cardWidthMax, cardHeightMax);      // keep the card aspect ratio
            float cardHeight = cardWidth / 0.637168142f;
            this.cardWidth = cardWidth;
            this.cardHeight = cardHeight;
            preset.cardWidth = cardWidth;
            preset.cardHeight = cardHeight;
        }
    }

    /**
     * Point of a tableau card: a fresh copy of pile index's origin, moved by the first, second and
     * third spacings as many times as computeStackOffsets says. down and up are the back and face
     * counts passed on.
     */
    public Point getSlotCoordinate(int index, int extra, int down, int up, boolean pileFU, int[] stackCount){
        Point slotCoord = new Point( slotCoordinates.piles[index].x, slotCoordinates.piles[index].y );
        // The position within the pile is extra+1 minus the down and up cards.
        int[] offsets = computeStackOffsets(extra+1 - down - up, down, up);
        // Recomputed on every call from live view heights, so the spacing follows the current
        // layout and the pile's stackCount.
        Point[] stackPoints = computeStackPoints(stackCount, pileFU);
        slotCoord = slotCoord.tpm(stackPoints[0], offsets[0])
                .tpm(stackPoints[1], offsets[1])
                .tpm(stackPoints[2], offsets[2]);
        return slotCoord;
    }


    /* Ratio */
    protected float getPaddingLeft(boolean isLandScapeMode) {
        // Portrait uses no side padding; landscape uses 4.5% of the width on each side. These
        // protected getters feed initialize, and a subclass may override them.
        float padding = 0.0f;
        if (isLandScapeMode) {
            padding = 0.045f;
        }
        return padding;
    }

    protected float getPaddingRight(boolean isLandScapeMode) {
        float padding = 0.0f;
        if (isLandScapeMode) {
            padding = 0.045f;
        }
        return padding;
    }

    protected float getPaddingTop(boolean isLandScapeMode) {
        // Portrait leaves 10% of the height above the top row; landscape leaves none here, since
        // landscape rows add their own offsets.
        float padding = 0.0f;
        if (isLandScapeMode) {
            padding = 0.0f;
        }
        else {
            padding = 0.1f;
        }

        return padding;
    }
}
