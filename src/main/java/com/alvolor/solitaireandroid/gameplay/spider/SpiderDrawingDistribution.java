/*
 * Computes pixel positions for the Spider solitaire foundations, tableau piles and stock in four
 * layouts: landscape, portrait, and a mirrored variant of each. Every compute method reads the
 * current table's tableau and foundation counts through the GamePlayManager singleton, turns the
 * preset's pixel card sizes into fractions of the screen, places slots in those fractions, and
 * stores pixel points in the inherited slotCoordinates. getSlotCoordinate then returns those
 * points, shifting the stock by how many ten-card deals remain. Stock placement reads foundation
 * points already stored, so the foundation loop must run before it.
 */
package com.alvolor.solitaireandroid.gameplay.spider;

import android.content.res.Configuration;

import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.gameplay.core.DrawingDistribution;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.Point;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;

/**
 * Only index 0 of slotCoordinates.stock is written or read here, and the foundations and piles
 * arrays are indexed up to the table's counts.
 */
public class SpiderDrawingDistribution extends DrawingDistribution
{
    @Override
    protected void computeCoordinateLandscape(float width, float height) {

        GameTable table = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();

        // A pixel size divided by the screen size gives a fraction, e.g. a 100 px card on a 2000
        // px wide screen gives 0.05; all positions below are built in fractions and multiplied
        // back by width or height.
        float cardWidthRatio = preset.cardWidth/width;
        float cardHeightRatio = preset.cardHeight/height;

        float pileStackSpaceRatio = preset.cardStackVertical * cardHeightRatio;
        float pileStackSpaceCoverRatio = preset.cardStackVerticalCover * cardHeightRatio;
        float wasteSpaceRatio = preset.cardStackHorizontal*cardWidthRatio;
        // Width left after all tableau cards and both paddings, shared among the gaps between
        // tableaus: with 10 tableaus, card 0.05 and paddings 0.15 each, (1 - 0.5 - 0.3)/9 ≈ 0.022.
        // A count of one makes the float divisor zero, giving infinity or NaN rather than an
        // exception.
        float spaceWidthRatio = (1 - table.getNumberOfTableaus()*cardWidthRatio - preset.paddingLeft - preset.paddingRight)/(table.getNumberOfTableaus() - 1);
        float spaceHeightRatio = (1 - table.getNumberOfFoundations()*cardHeightRatio - preset.paddingTopFoundation - preset.paddingBottomFoundation )/(table.getNumberOfFoundations() - 1);
        // Width left after eleven card widths, two waste offsets and the paddings, split in three:
        // with card 0.05 and waste offset 0.01, (1 - 0.57 - 0.3)/3 ≈ 0.043.
        float pileSpaceRatio = (1 - (cardWidthRatio*11 + 2*wasteSpaceRatio) - preset.paddingLeft - preset.paddingRight)/3;

        slotCoordinates.pileStackSpace = new Point(0, pileStackSpaceRatio*height);
        slotCoordinates.pileStackSpaceCover = new Point(0, pileStackSpaceCoverRatio*height);
        // No waste fan offset in this layout; the mirrored landscape variant fans it horizontally
        // instead.
        slotCoordinates.wasteStackSpace = new Point(0,0);

        Log.d("computeCoordinate", "pileSpaceRatio = "+spaceWidthRatio*width);
        Log.d("computeCoordinate", "foundationSpaceRatio = "+spaceWidthRatio*height);

        //Foundations
        for (int i = 0; i < table.getNumberOfFoundations(); i++)
        {
            // The x does not depend on i, so all foundations share one column near the right edge.
            float foundationX = 1 - (preset.paddingLeft + pileSpaceRatio + cardWidthRatio);
            // The vertical step is 60% of card height plus gap, so foundations overlap: with card
            // 0.15 and gap 0.05 the step is 0.12, putting foundation 2 at paddingTop + 0.24.
            float foundationY = preset.paddingTop + i*(cardHeightRatio + spaceHeightRatio)*0.6f;
            slotCoordinates.foundations[i] = new Point(foundationX*width, foundationY*height);
            Log.d("computeCoordinate", "foundations" + i + ": " + slotCoordinates.foundations[i].x + "," + slotCoordinates.foundations[i].y);
        }

        //Piles
        for (int i = 0; i < table.getNumberOfTableaus(); i++)
        {
            // Piles sit edge to edge with no gap between them, shifted right by one and a half
            // pile spaces: with paddingLeft 0.15, card 0.05, space 0.043, pile 3 lands at 0.365,
            // or 730 px on a 2000 px screen.
            float pileX = preset.paddingLeft + i*cardWidthRatio + pileSpaceRatio*1.5f;
            float pileY = preset.paddingTop + preset.spaceTopBanner;
            slotCoordinates.piles[i] = new Point(pileX*width, pileY*height);
            Log.d("computeCoordinate", "piles" + i + ": " + slotCoordinates.piles[i].x + "," + slotCoordinates.piles[i].y);
        }

        //The stock
        float stockX = 1 - (preset.paddingLeft + pileSpaceRatio*0.75f + cardWidthRatio);
        // The last foundation's pixel y is turned back into a fraction, so the stock sits one card
        // height below it; this reads foundations filled above, and a count of zero indexes -1 and
        // throws.
        float stockY = preset.paddingTop + slotCoordinates.foundations[table.getNumberOfFoundations()-1].y/height + cardHeightRatio;
        slotCoordinates.stock[0] = new Point(stockX*width, stockY*height);
        Log.d("computeCoordinate", "stock" + ": " + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);

        Log.d("computeCoordinate", "done computing distribution");

    }

    @Override
    protected void computeCoordinateLandscapeHandedness(float width, float height) {
        GameTable table = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();

        float cardWidthRatio = preset.cardWidth/width;
        float cardHeightRatio = preset.cardHeight/height;

        float pileStackSpaceRatio = preset.cardStackVertical * cardHeightRatio;
        float pileStackSpaceCoverRatio = preset.cardStackVerticalCover * cardHeightRatio;
        float wasteSpaceRatio = preset.cardStackHorizontal*cardWidthRatio;
        float pileSpaceRatio = (1 - (cardWidthRatio*11 + 2*wasteSpaceRatio) - preset.paddingLeft - preset.paddingRight)/3;
        float spaceWidthRatio = (1 - table.getNumberOfTableaus()*cardWidthRatio - preset.paddingLeft - preset.paddingRight)/(table.getNumberOfTableaus() - 1);
        float spaceHeightRatio = (1 - table.getNumberOfFoundations()*cardHeightRatio - preset.paddingTopFoundation - preset.paddingBottomFoundation )/(table.getNumberOfFoundations() - 1);

        slotCoordinates.pileStackSpace = new Point(0, pileStackSpaceRatio*height);
        slotCoordinates.pileStackSpaceCover = new Point(0, pileStackSpaceCoverRatio*height);
        // In this layout the waste fans sideways by one waste offset per card.
        slotCoordinates.wasteStackSpace = new Point(wasteSpaceRatio*width, 0);

        Log.d("computeCoordinate", "pileSpaceRatio = "+spaceWidthRatio*width);
        Log.d("computeCoordinate", "foundationSpaceRatio = "+spaceWidthRatio*height);

        //Foundations
        for (int i = 0; i < table.getNumberOfFoundations(); i++)
        {
            float foundationX = preset.paddingLeft + pileSpaceRatio;
            float foundationY = preset.paddingTop + i*(cardHeightRatio + spaceHeightRatio)*0.6f;
            slotCoordinates.foundations[i] = new Point(foundationX*width, foundationY*height);
            Log.d("computeCoordinate", "foundations" + i + ": " + slotCoordinates.foundations[i].x + "," + slotCoordinates.foundations[i].y);
        }

        //Piles, mirrored from the right edge
        for ( int i = 0; i < table.getNumberOfTableaus(); i++)
        {
            // The extra card width makes 1 - pileX the mirror of the pile's right edge, so pile
            // i's left edge lands where the mirrored card starts; pile 0 ends up rightmost.
            float pileX = preset.paddingLeft + (i + 1)*cardWidthRatio + pileSpaceRatio*1.5f;
            float pileY = preset.paddingTop;
            slotCoordinates.piles[i] = new Point( (1 - pileX)*width, pileY*height);
            Log.d("computeCoordinate", "piles" + i + ": " + slotCoordinates.piles[i].x + "," + slotCoordinates.piles[i].y);
        }

        //The stock
        float stockX = preset.paddingLeft + pileSpaceRatio*0.75f;
        float stockY = preset.paddingTop + slotCoordinates.foundations[table.getNumberOfFoundations()-1].y/height + cardHeightRatio;
        slotCoordinates.stock[0] = new Point(stockX*width, stockY*height);
        Log.d("computeCoordinate", "stock" + ": " + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);

        Log.d("computeCoordinate", "done computing distribution");
    }

    @Override
    protected void computeCoordinatePortrait(float width, float height) {
        GameTable table = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();

        float cardWidthRatio = preset.cardWidth/width;
        float cardHeightRatio = preset.cardHeight/height;
        float pileStackSpaceRatio = preset.cardStackVertical * cardHeightRatio;
        float pileStackSpaceCoverRatio = preset.cardStackVerticalCover * cardHeightRatio;
        float wasteSpaceRatio = preset.cardStackHorizontal*cardWidthRatio;
        float spaceWidthRatio = (1 - table.getNumberOfTableaus()*cardWidthRatio - preset.paddingLeft - preset.paddingRight)/(table.getNumberOfTableaus() - 1);
        // Portrait uses one even gap between all tableaus: 10 cards of 0.09 with no padding leave
        // (1 - 0.9)/9 ≈ 0.011.
        float pileSpaceRatio = spaceWidthRatio;


        // These writes go to the shared preset, so the zero values remain for anything that later
        // reads it.
        preset.spaceStockWaste = 0;
        preset.spaceWasteFoundation = 0;

        slotCoordinates.pileStackSpace = new Point(0, pileStackSpaceRatio*height);
        slotCoordinates.pileStackSpaceCover = new Point(0, pileStackSpaceCoverRatio*height);
        slotCoordinates.wasteStackSpace = new Point(0,0);

        Log.d("computeCoordinate", "pileSpaceRatio = "+spaceWidthRatio*width);
        Log.d("computeCoordinate", "foundationSpaceRatio = "+spaceWidthRatio*height);


        for (int i = 0; i < table.getNumberOfFoundations(); i++)
        {
            // Foundations advance by half a card-plus-gap step, so they overlap, and half a card
            // width in pixels is added below: with card 0.09, gap 0.011 and no padding, foundation
            // 2 starts at 0.101 of the width plus half a card.
            float foundationX = preset.paddingLeft + (pileSpaceRatio + cardWidthRatio)*i*0.5f;
            float foundationY = preset.paddingTop;
            slotCoordinates.foundations[i] = new Point(foundationX*width + (float)(preset.cardWidth*0.5), foundationY*height);
            Log.d("computeCoordinate", "foundations" + i + ": " + slotCoordinates.foundations[i].x + "," + slotCoordinates.foundations[i].y);
        }


        // Mirrors foundation 0 about the right edge: the stock's right side is as far from the
        // screen edge as foundation 0's left side, less one card and two waste offsets;
        // foundations must be stored first.
        float stockX = (1 - (slotCoordinates.foundations[0].x/width + 2*wasteSpaceRatio + cardWidthRatio));
        float stockY = preset.paddingTop;
        slotCoordinates.stock[0] = new Point(stockX*width, stockY*height);
        Log.d("computeCoordinate", "stock" + ": " + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);


        for (int i = 0; i < table.getNumberOfTableaus(); i++)
        {
            float pileX = preset.paddingLeft + i*(cardWidthRatio + pileSpaceRatio);
            // The pile row starts one card height plus the stock-to-pile gap below the top
            // padding.
            float pileY = preset.paddingTop + preset.spaceStockPile + cardHeightRatio;
            slotCoordinates.piles[i] = new Point(pileX*width, pileY*height);
            Log.d("computeCoordinate", "piles" + i + ": " + slotCoordinates.piles[i].x + "," + slotCoordinates.piles[i].y);
        }


        Log.d("computeCoordinate", "done computing distribution");

    }

    @Override
    protected void computeCoordinatePortraitHandedness(float width, float height) {

        GameTable table = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();

        float cardWidthRatio = preset.cardWidth/width;
        float cardHeightRatio = preset.cardHeight/height;
        float pileStackSpaceRatio = preset.cardStackVertical * cardHeightRatio;
        float pileStackSpaceCoverRatio = preset.cardStackVerticalCover * cardHeightRatio;
        float spaceWidthRatio = (1 - table.getNumberOfTableaus()*cardWidthRatio - preset.paddingLeft - preset.paddingRight)/(table.getNumberOfTableaus() - 1);
        float pileSpaceRatio = spaceWidthRatio;


        preset.spaceStockWaste = 0;
        preset.spaceWasteFoundation = 0;


        slotCoordinates.pileStackSpace = new Point(0, pileStackSpaceRatio*height);
        slotCoordinates.pileStackSpaceCover = new Point(0, pileStackSpaceCoverRatio*height);
        slotCoordinates.wasteStackSpace = new Point(0,0);

        Log.d("computeCoordinate", "pileSpaceRatio = "+spaceWidthRatio*width);
        Log.d("computeCoordinate", "foundationSpaceRatio = "+spaceWidthRatio*height);


        float wasteX = preset.paddingLeft;
        float wasteY = preset.paddingTop;
        // The stock takes the top-left corner, inset by half a card width.
        slotCoordinates.stock[0] = new Point(wasteX*width + (float)(preset.cardWidth*0.5), wasteY*height);
        Log.d("computeCoordinate", "stock" + slotCoordinates.stock[0].x + "," + slotCoordinates.stock[0].y);

        for (int i = 0; i < table.getNumberOfFoundations(); i++)
        {
            float foundationX = preset.paddingLeft + i*(cardWidthRatio + pileSpaceRatio)*0.5f;
            float foundationY = preset.paddingTop;
            // Mirrors the foundations from the right across width minus one card, less half a
            // card: with no padding, width 1080 and card 100, foundation 0 sits at 980 - 50 = 930
            // px.
            slotCoordinates.foundations[i] = new Point( (1 - foundationX)*(width - preset.cardWidth) - (float)(preset.cardWidth*0.5) , foundationY*height);
            Log.d("computeCoordinate", "foundations" + i + ": " + slotCoordinates.foundations[i].x + "," + slotCoordinates.foundations[i].y);
        }

        for (int i = 0; i < table.getNumberOfTableaus(); i++)
        {
            // Reversed index puts pile 0 in the rightmost column and the last pile at the left
            // padding.
            float pileX = preset.paddingLeft + (table.getNumberOfTableaus() - 1 - i)*(cardWidthRatio + pileSpaceRatio);
            // Unlike the plain portrait layout, this row also leaves room for the top banner.
            float pileY = preset.paddingTop + preset.spaceStockPile + cardHeightRatio + preset.spaceTopBanner;
            slotCoordinates.piles[i] = new Point(pileX*width, pileY*height);
            Log.d("computeCoordinate", "piles" + i + ": " + slotCoordinates.piles[i].x + "," + slotCoordinates.piles[i].y);
        }

        Log.d("computeCoordinate", "done computing distribution");

    }

    @Override
    public Point getSlotCoordinate(final SlotType slotType, int slotNb, int slotSize)
    {
        switch (slotType)
        {
            case Stock:
                // one offset step per remaining deal of ten cards
                int numberDecks = slotSize / 10;
                // Orientation is read from the main activity at call time. In landscape each deal
                // moves the stock down a tenth of a card height, so 5 deals shift it half a card;
                // in portrait each deal moves it right a fifth of a card width, so 5 deals shift
                // it one card width.
                if (GamePlayManager.getInstance().getMainActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    return new Point(slotCoordinates.stock[0].x, slotCoordinates.stock[0].y + preset.cardHeight * numberDecks/10.0f);
                }
                return new Point(slotCoordinates.stock[0].x + preset.cardWidth * numberDecks/5.0f, slotCoordinates.stock[0].y);
            case Waste:
                return slotCoordinates.waste[0];
            case Foundation:
                // slotNb is not range checked; an index past the stored count throws.
                return slotCoordinates.foundations[slotNb];
            case Tableau:
                return slotCoordinates.piles[slotNb];
        }
        // Any other slot type falls back to the screen origin.
        return new Point(0, 0);
    }

    @Override
    protected float getPaddingTop(boolean isLandScapeMode) {
        if (isLandScapeMode) {
            // Fraction of the screen height, smaller in landscape than in portrait.
            return 0.02f;
        } else {
            // Portrait keeps a larger top margin than landscape's 0.02 of the height.
            return 0.1f;
        }
    }

    @Override
    protected float getPaddingLeft(boolean isLandScapeMode) { return isLandScapeMode ? 0.15f : 0; }

    @Override
    protected float getPaddingRight(boolean isLandScapeMode) { return isLandScapeMode ? 0.15f : 0; }
}
