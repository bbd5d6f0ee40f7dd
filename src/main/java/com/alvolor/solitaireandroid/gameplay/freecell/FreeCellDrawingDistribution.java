/*
 * Computes where FreeCell's foundation, waste and tableau slots sit on screen. Positions are
 * worked out as fractions of the destination size and then multiplied by dstPileWidth or
 * dstPileHeight. Landscape puts the wastes in a left column and the foundations in a right column,
 * and centres the tableau row. Portrait puts wastes and foundations in one top row with the
 * tableau row below it. getSlotCoordinate reads back the stored points.
 */
package com.alvolor.solitaireandroid.gameplay.freecell;

import android.content.res.Configuration;
import android.util.Log;

import com.alvolor.solitaireandroid.gameplay.core.DrawingDistribution;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.Point;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;

public class FreeCellDrawingDistribution extends DrawingDistribution {
    private void layoutSlots(float dstPileWidth, float dstPileHeight, boolean landscape) {
        String outTag = "computeCoordinate";
        GameTable gameTable = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();

        // Card size as a fraction of the destination: a 100-wide card on a 1000-wide destination
        // gives 0.1.
        float pileWidth = preset.cardWidth / dstPileWidth;
        float pileHeight = preset.cardHeight / dstPileHeight;

        // The fraction and dstPileHeight cancel, leaving cardHeight * cardStackVertical in
        // destination units; 200 * 0.2 gives 40. It is stored as both pileStackSpace and
        // pileStackSpaceCover, so every stacked card gets the same step.
        float stackSpace = pileHeight * preset.cardStackVertical * dstPileHeight;
        slotCoordinates.pileStackSpace = new Point(0, stackSpace);
        slotCoordinates.pileStackSpaceCover = new Point(0, stackSpace);
        float paddingLeft = preset.paddingLeft;
        float paddingRight = preset.paddingRight;

        {
            // foundations and wastes
            float paddingY = preset.paddingTop;

            for (int i = 0; i < gameTable.getNumberOfFoundations(); ++i) {
                // All foundations share one x, with the right edge at the right padding, and each
                // sits one card height lower than the one before: with paddingTop 0.02 and
                // pileHeight 0.2, foundation 2 starts at y 0.42.
                float paddingX = 1.0f - paddingRight - pileWidth;

                slotCoordinates.foundations[i] = new Point(paddingX * dstPileWidth, (paddingY + (i * pileHeight)) * dstPileHeight);
                Log.d(outTag, "foundations" + i + ": " + slotCoordinates.foundations[i].x + "," + slotCoordinates.foundations[i].y);
            }

            for (int i = 0; i < gameTable.getNumberOfWastes(); ++i) {
                slotCoordinates.waste[i] = new Point(paddingLeft * dstPileWidth, (i * pileHeight + paddingY) * dstPileHeight);
                Log.d(outTag, "wastes" + i + ": " + slotCoordinates.waste[i].x + "," + slotCoordinates.waste[i].y);
            }
        }
        {
            // piles
            float paddingY = preset.paddingTop;
            for (int i = 0; i < gameTable.getNumberOfTableaus(); ++i) {
                // Centres the row: with 8 tableaus and pileWidth 0.08 the first starts at 0.5 -
                // 0.32 = 0.18, and the last starts at 0.74 and ends at 0.82.
                float paddingX = 0.5f - (gameTable.getNumberOfTableaus() / 2.0f * pileWidth) + (i * pileWidth);
                slotCoordinates.piles[i] = new Point(paddingX * dstPileWidth, paddingY * dstPileHeight);
                Log.d(outTag, "piles" + i + ": " + slotCoordinates.piles[i].x + "," + slotCoordinates.piles[i].y);
            }
        }

        Log.d(outTag, "done computing distribution");
    }

    @Override
    protected void computeCoordinateLandscape(float dstPileWidth, float dstPileHeight) {
        // Both landscape variants share this layout, so handedness does not change it.
        layoutSlots(dstPileWidth, dstPileHeight, true);
    }

    @Override
    protected void computeCoordinateLandscapeHandedness(float dstPileWidth, float dstPileHeight) {
        layoutSlots(dstPileWidth, dstPileHeight, false);
    }

    @Override
    protected void computeCoordinatePortrait(float dstPileWidth, float dstPileHeight) {
        String outTag = "computeCoordinate";
        GameTable gameTable = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();

        float pileWidth = preset.cardWidth / dstPileWidth;
        float pileHeight = preset.cardHeight / dstPileHeight;

        float stackSpace = pileHeight * preset.cardStackVertical * dstPileHeight;
        slotCoordinates.pileStackSpace = new Point(0, stackSpace);
        slotCoordinates.pileStackSpaceCover = new Point(0, stackSpace);

        {
            // foundations
            float paddingY = preset.paddingTop;

            for (int i = 0; i < gameTable.getNumberOfFoundations(); ++i) {
                // pileIndex counts down, so foundation 0 is farthest left and the last one ends
                // near the right padding. Steps are 0.002 narrower than a card. With 4 foundations
                // and pileWidth 0.1, foundation 0 starts at 1 - paddingRight - 0.392.
                int pileIndex = gameTable.getNumberOfFoundations() - i;
                float paddingX = 1.0f - preset.paddingRight - (pileIndex * (pileWidth - 0.002f));

                slotCoordinates.foundations[i] = new Point(paddingX * dstPileWidth, paddingY * dstPileHeight);
                Log.d(outTag, "foundations" + i + ": " + slotCoordinates.foundations[i].x + "," + slotCoordinates.foundations[i].y);
            }
        }
        {
            // wastes
            float paddingY = preset.paddingTop;
            for (int i = 0; i < gameTable.getNumberOfWastes(); ++i) {
                // Wastes run rightwards from the left padding with the same narrowed step, in the
                // same top row as the foundations.
                float paddingX = preset.paddingLeft + (i * (pileWidth - 0.002f));

                slotCoordinates.waste[i] = new Point(paddingX * dstPileWidth, paddingY * dstPileHeight);
                Log.d(outTag, "wastes" + i + ": " + slotCoordinates.waste[i].x + "," + slotCoordinates.waste[i].y);
            }
        }
        {
            // piles
            float paddingY = preset.paddingTop + preset.spaceStockPile + pileHeight;
            // The tableau row starts one card height plus spaceStockPile below the top of the
            // first row.
            for (int i = 0; i < gameTable.getNumberOfTableaus(); ++i) {
                float paddingX = preset.paddingLeft + (i * pileWidth);

                slotCoordinates.piles[i] = new Point(paddingX * dstPileWidth, paddingY * dstPileHeight);
                Log.d(outTag, "piles" + i + ": " + slotCoordinates.piles[i].x + "," + slotCoordinates.piles[i].y);
            }
        }

        Log.d(outTag, "done computing distribution");
    }

    @Override
    protected void computeCoordinatePortraitHandedness(float dstPileWidth, float dstPileHeight) {
        // Handedness does not change the portrait layout.
        computeCoordinatePortrait(dstPileWidth, dstPileHeight);
    }

    @Override
    protected float getMaxCardHeightRatio() {
        // cardStackVertical 0.25 gives 12 * 0.25 = 3, so 4.5 is returned; 0.5 gives 6.
        return Math.max(12 * preset.cardStackVertical, 9.0f / 2);
    }

    @Override
    protected int getMaxCardsPerRow() {
        GameTable gameTable = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();
        boolean isPortrait = GamePlayManager.getInstance().getMainActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Landscape adds four to the tableau count: with 8 tableaus this is 8 in portrait and 12
        // in landscape.
        return isPortrait ? (gameTable.getNumberOfTableaus()) : (gameTable.getNumberOfTableaus() + 4);
    }

    @Override
    public Point getSlotCoordinate(SlotType slotType, int index, int indexSecondary) {
        // Tableau points come from the pile origin, pileStackSpace and indexSecondary through tpm.
        // Foundation and Waste ignore indexSecondary, and any other slot type gets (0, 0).
        switch (slotType) {
            case Tableau:
                return slotCoordinates.piles[index].tpm(slotCoordinates.pileStackSpace, indexSecondary);
            case Foundation:
                return slotCoordinates.foundations[index];
            case Waste:
                return slotCoordinates.waste[index];
        }
        return new Point(0, 0);
    }

    @Override
    protected float getPaddingLeft(boolean landscape) {
        return landscape ? 0.12f : 0f;
    }

    @Override
    protected float getPaddingRight(boolean landscape) {
        return landscape ? 0.12f : 0f;
    }

    @Override
    protected float getPaddingTop(boolean landscape) {
        return landscape ? 0.02f : 0.1f;
    }
}
