/*
 * Places the TriPeaks slots on screen for four layouts: landscape and portrait, each with a
 * mirrored handedness variant. Each compute method turns the card size into fractions of the
 * screen and writes the stack spacings and the stock-to-waste gap into the shared preset and
 * slotCoordinates state. It also anchors one tableau point, one stock point and one waste point.
 * getSlotCoordinate then reads those anchors: tableau cards form four staggered rows offset from
 * piles[0], and stock cards are spread from stock[0] according to the live stock size.
 */
package com.alvolor.solitaireandroid.gameplay.tripeaks;

import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.gameplay.core.DrawingDistribution;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.Point;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.system.SettingManager;

public class TriPeaksDrawingDistribution extends DrawingDistribution {

    @Override
    protected void computeCoordinateLandscape(float w, float h) {
        // Card size as a fraction of the screen, so positions can be worked out in 0..1 units and
        // scaled back by w or h; a zero w or h makes these infinite under float division.
        float cardWidthNornalized = preset.cardWidth / w;
        float cardHeightNornalized = preset.cardHeight / h;
        float cardStackVerticalNornalized = preset.cardStackVertical * cardHeightNornalized;
        float cardStackVerticalCoverNornalized = preset.cardStackVerticalCover * cardHeightNornalized;
        float cardStackHorizontalNornalized = preset.cardStackHorizontal * cardWidthNornalized;

        // Left margin that centres a row ten cards wide. With w = 1000 and cardWidth = 80, the
        // fraction is 0.08 and the margin is (1 - 0.8) / 2 = 0.1, or 100 pixels. It turns negative
        // when ten cards are wider than the screen.
        float centerOffset = (1 - cardWidthNornalized * 10) / 2;

        preset.spaceStockWaste = cardWidthNornalized * 0.5f;

        // Each spacing is scaled back by h or w, so the normalising cancels out and the stored
        // value is the preset multiplier times the card height or width in pixels.
        slotCoordinates.pileStackSpace = new Point(0, cardStackVerticalNornalized * h);
        slotCoordinates.pileStackSpaceCover = new Point(0, cardStackVerticalCoverNornalized * h);
        slotCoordinates.wasteStackSpace = new Point(cardStackHorizontalNornalized * w, 0);

        // The tableau top sits 2.5 card heights above the vertical middle, pushed down by the top
        // banner fraction.
        float topY = 0.5f - cardHeightNornalized * 2.5f + preset.spaceTopBanner;

        // piles[0] is the first peak card, 1.5 card widths in from the centred row start.
        // getSlotCoordinate places every tableau card relative to it, and the bottom row starts
        // 1.5 widths left of it, exactly at centerOffset.
        slotCoordinates.piles[0] = new Point((centerOffset + cardWidthNornalized * 1.5f) * w, topY * h);
        Log.d("computeCoordinate", "pile: " + slotCoordinates.piles[0].x + "," + slotCoordinates.piles[0].y);

        // The stock sits three card heights below the tableau anchor, added in pixels rather than
        // fractions, and 2.5 card widths plus the left padding in from the centred start.
        slotCoordinates.stock[0] = new Point((centerOffset + preset.paddingLeft + cardWidthNornalized * 2.5f) * w, slotCoordinates.piles[0].y + preset.cardHeight * 3.0f);
        Log.d("computeCoordinate", "stock: " + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);

        // The waste shares the stock's row and lies four card widths to the right of the stock.
        slotCoordinates.waste[0] = new Point(slotCoordinates.stock[0].x + preset.cardWidth * 4.0f, slotCoordinates.piles[0].y + preset.cardHeight * 3.0f);
        Log.d("computeCoordinate", "waste: " + slotCoordinates.waste[0].x + "," + slotCoordinates.waste[0].y);

        Log.d("computeCoordinate", "done computing distribution");
    }

    @Override
    protected void computeCoordinateLandscapeHandedness(float w, float h) {
        float cardWidthNornalized = preset.cardWidth / w;
        float cardHeightNornalized = preset.cardHeight / h;
        float cardStackVerticalNornalized = preset.cardStackVertical * cardHeightNornalized;
        float cardStackVerticalCoverNornalized = preset.cardStackVerticalCover * cardHeightNornalized;
        float cardStackHorizontalNornalized = preset.cardStackHorizontal * cardWidthNornalized;

        float centerOffset = (1 - cardWidthNornalized * 10) / 2;

        preset.spaceStockWaste = cardWidthNornalized * 0.5f;

        slotCoordinates.pileStackSpace = new Point(0, cardStackVerticalNornalized * h);
        slotCoordinates.pileStackSpaceCover = new Point(0, cardStackVerticalCoverNornalized * h);
        slotCoordinates.wasteStackSpace = new Point(cardStackHorizontalNornalized * w, 0);

        float topY = 0.5f - cardHeightNornalized * 2.5f + preset.spaceTopBanner;

        // Same scaling and tableau anchor as the landscape layout; only the stock and waste swap
        // sides.
        slotCoordinates.piles[0] = new Point((1.5f * cardWidthNornalized + centerOffset) * w, topY * h);
        Log.d("computeCoordinate", "pile: " + slotCoordinates.piles[0].x + "," + slotCoordinates.piles[0].y);

        // The stock is anchored from the right edge, 3.5 card widths plus the right padding in
        // from it. With w = 1000, cardWidth = 80 and no padding, x = (1 - 0.28) * 1000 = 720.
        slotCoordinates.stock[0] = new Point((1 - preset.paddingRight - cardWidthNornalized * 3.5f) * w, slotCoordinates.piles[0].y + preset.cardHeight * 3.0f);
        Log.d("computeCoordinate", "stock: " + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);

        // The waste mirrors the default layout and lies four card widths to the left of the stock.
        slotCoordinates.waste[0] = new Point(slotCoordinates.stock[0].x - preset.cardWidth * 4.0f, slotCoordinates.piles[0].y + preset.cardHeight * 3.0f);
        Log.d("computeCoordinate", "waste: " + slotCoordinates.waste[0].x + "," + slotCoordinates.waste[0].y);

        Log.d("computeCoordinate", "done computing distribution");
    }

    @Override
    protected void computeCoordinatePortrait(float w, float h) {
        float cardWidthNornalized = preset.cardWidth / w;
        float cardHeightNornalized = preset.cardHeight / h;
        float cardStackVerticalNornalized = preset.cardStackVertical * cardHeightNornalized;
        float cardStackVerticalCoverNornalized = preset.cardStackVerticalCover * cardHeightNornalized;
        float cardStackHorizontalNornalized = preset.cardStackHorizontal * cardWidthNornalized;
        preset.spaceStockWaste = cardWidthNornalized * 0.5f;

        slotCoordinates.pileStackSpace = new Point(0, cardStackVerticalNornalized * h);
        slotCoordinates.pileStackSpaceCover = new Point(0, cardStackVerticalCoverNornalized * h);
        slotCoordinates.wasteStackSpace = new Point(cardStackHorizontalNornalized * w, 0);

        // Portrait has no centring margin: the tableau starts at the left padding, and its top
        // sits two card heights above the middle without the banner offset used in landscape.
        float topNormalizedX = preset.paddingLeft + cardWidthNornalized * 1.5f;

        slotCoordinates.piles[0] = new Point(topNormalizedX * w, (0.5f - cardHeightNornalized * 2.0f) * h);
        Log.d("computeCoordinate", "pile: " + slotCoordinates.piles[0].x + "," + slotCoordinates.piles[0].y);

        // Stock and waste keep the landscape spacing, three card heights below the tableau anchor,
        // but are measured from the left padding.
        slotCoordinates.stock[0] = new Point((preset.paddingLeft + cardWidthNornalized * 2.5f) * w, slotCoordinates.piles[0].y + preset.cardHeight * 3.0f);
        Log.d("computeCoordinate", "stock: " + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);

        slotCoordinates.waste[0] = new Point(slotCoordinates.stock[0].x + preset.cardWidth * 4.0f, slotCoordinates.piles[0].y + preset.cardHeight * 3.0f);
        Log.d("computeCoordinate", "waste: " + slotCoordinates.waste[0].x + "," + slotCoordinates.waste[0].y);

        Log.d("computeCoordinate", "done computing distribution");

    }

    @Override
    protected void computeCoordinatePortraitHandedness(float w, float h) {
        float cardWidthNornalized = preset.cardWidth / w;
        float cardHeightNornalized = preset.cardHeight / h;
        float cardStackVerticalNornalized = preset.cardStackVertical * cardHeightNornalized;
        float cardStackVerticalCoverNornalized = preset.cardStackVerticalCover * cardHeightNornalized;
        float cardStackHorizontalNornalized = preset.cardStackHorizontal * cardWidthNornalized;
        preset.spaceStockWaste = cardWidthNornalized * 0.5f;

        slotCoordinates.pileStackSpace = new Point(0, cardStackVerticalNornalized * h);
        slotCoordinates.pileStackSpaceCover = new Point(0, cardStackVerticalCoverNornalized * h);
        slotCoordinates.wasteStackSpace = new Point(cardStackHorizontalNornalized * w, 0);

        float topNormalizedX = preset.paddingLeft + cardWidthNornalized * 1.5f;

        slotCoordinates.piles[0] = new Point(topNormalizedX * w, (0.5f - cardHeightNornalized * 2.0f) * h);
        Log.d("computeCoordinate", "pile: " + slotCoordinates.piles[0].x + "," + slotCoordinates.piles[0].y);

        // The handed portrait layout keeps the tableau in place and moves only the stock to the
        // right edge, with the waste four card widths to its left.
        slotCoordinates.stock[0] = new Point((1 - preset.paddingRight - cardWidthNornalized * 3.5f) * w, slotCoordinates.piles[0].y + preset.cardHeight * 3.0f);
        Log.d("computeCoordinate", "stock: " + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);

        slotCoordinates.waste[0] = new Point(slotCoordinates.stock[0].x - preset.cardWidth * 4.0f, slotCoordinates.piles[0].y + preset.cardHeight * 3.0f);
        Log.d("computeCoordinate", "waste: " + slotCoordinates.waste[0].x + "," + slotCoordinates.waste[0].y);

        Log.d("computeCoordinate", "done computing distribution");

    }

    @Override
    protected int getMaxCardsPerRow() {
        // The widest row is the ten-card bottom tableau row, the same count the landscape layouts
        // centre on.
        return 10;
    }

    @Override
    public Point getSlotCoordinate(SlotType slotType, int index, int cardIndex) {
        switch (slotType) {
            case Foundation:
                // Foundation and waste return the stored point object itself, while tableau builds
                // a new one.
                return slotCoordinates.foundations[index];
            case Tableau:
                Point point = slotCoordinates.piles[index];
                // Copy the anchor so the per-card offsets below don't shift piles[0] for later
                // calls.
                Point pointNew = new Point(point.x, point.y);
                // Row 1, cards 0-2: the three peak tops, spaced three card widths apart.
                if (cardIndex < 3) {
                    pointNew.x += cardIndex * preset.cardWidth * 3;
                } else if (cardIndex < 9) {
                    // Row 2, cards 3-8: six cards in pairs. addOnIndex adds one empty width after
                    // each pair, so indexRow 0..5 lands at -0.5, 0.5, 2.5, 3.5, 5.5 and 6.5 card
                    // widths from the anchor, half a card height lower.
                    int indexRow = cardIndex - 3;
                    int addOnIndex = 0;
                    if (indexRow > 3) {
                        addOnIndex = 2;
                    } else if (indexRow > 1) {
                        addOnIndex = 1;
                    }
                    pointNew.x += -preset.cardWidth * 0.5f + preset.cardWidth * (indexRow + addOnIndex);
                    pointNew.y += preset.cardHeight * 0.5f;
                } else if (cardIndex < 18) {
                    // Row 3, cards 9-17: nine touching cards starting one card width left of the
                    // anchor, one card height lower.
                    int indexRow = cardIndex - 9;

                    pointNew.x += -preset.cardWidth * 1.0f + preset.cardWidth * (indexRow);
                    pointNew.y += preset.cardHeight;
                } else {
                    // Row 4, cards 18 and up: touching cards from 1.5 widths left of the anchor
                    // and 1.5 card heights lower. Cards 18-27 span exactly the centred ten-card
                    // row.
                    int indexRow = cardIndex - 18;

                    pointNew.x += -preset.cardWidth * 1.5f + preset.cardWidth * (indexRow);
                    pointNew.y += preset.cardHeight * 1.5f;
                }
                return pointNew;
            case Stock:
                // Per-card step along x as a fraction of the card width; its sign flips when
                // getHandedness returns false.
                float offsetStockLeft = 0.13043478f;
                if(!SettingManager.getInstance().getHandedness()){
                    offsetStockLeft = -offsetStockLeft;
                }
                // The factor passed to tpm grows as the stock empties: with 20 cards left, card 0
                // gets 0 + (23 - 20) = 3. The size comes from the live game table, not from the
                // stored layout.
                int pileSize = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable().getPile(SlotType.Stock).size();
                return slotCoordinates.stock[0].tpm(new Point(preset.cardWidth * offsetStockLeft, 0), cardIndex + (23 - pileSize));
            case Waste:
                // Every waste index gets the same point, so waste cards pile on one spot.
                return slotCoordinates.waste[0];
        }
        // Any other slot type falls through to the origin.
        return new Point(0, 0);
    }
}
