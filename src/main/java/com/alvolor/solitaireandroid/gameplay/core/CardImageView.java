package com.alvolor.solitaireandroid.gameplay.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alvolor.solitaireandroid.system.ResourceManager;

/**
 * The view of one card (or of a hint card). childId is the view's index in the tableau layout
 * when it was added, which the drawing order refers to.
 *
 * Whether the card shows its back or a gray front is read from the drawable it is given: card
 * backs come from the Others category of ResourceManager and gray fronts from CardFrontGray.
 */
@SuppressLint("ViewConstructor")
public class CardImageView extends ImageView {
    private final int childId;
    private boolean covered = true;
    private boolean grayDraw;

    public CardImageView(Context context, int childId) {
        super(context);
        this.childId = childId;
    }

    public int getChildId() {
        return childId;
    }

    public boolean isCovered() {
        return covered;
    }

    public boolean isGrayDraw() {
        return grayDraw;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            ResourceManager.Category category = ResourceManager.getInstance().getCategory(drawable);
            covered = category == ResourceManager.Category.Others;
            grayDraw = category == ResourceManager.Category.CardFrontGray;
        }
    }
}
