/*
 * Hosts the table's child views, turns touches on itself into game touch events, and draws its
 * children in an order set by three index lists. Callers pass the lists to updateDrawingOrder. The
 * others draw first, then the cards, then the hint cards, so hint cards end up on top. Children
 * draw in their natural order while the lists are unset or their sizes don't add up to the child
 * count.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.events.GamePlayTouchDownEvent;
import com.alvolor.solitaireandroid.events.GamePlayTouchMoveEvent;
import com.alvolor.solitaireandroid.events.GamePlayTouchUpEvent;
import com.alvolor.solitaireandroid.tools.Tools;

import java.util.Vector;

public class TableauLayout extends ConstraintLayout implements View.OnTouchListener {
    /**
     * Each entry is a child index; the three lists together must hold exactly childCount entries
     * for the custom order to apply.
     */
    private int[] drawingOrderCards = null;
    private Vector<Integer> drawingOrderOthers = null;
    private int[] drawingOrderHintCards = null;

    public TableauLayout(Activity activity) {
        super(activity);
        setOnTouchListener(this);
        // Without this flag Android never calls getChildDrawingOrder, so the custom order would be
        // ignored.
        setChildrenDrawingOrderEnabled(true);
        setId(Tools.getRandomUniqueId(activity));
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The fields are still null here, so this only clears the order and requests a redraw.
        updateDrawingOrder(drawingOrderCards, drawingOrderOthers, drawingOrderHintCards);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {

        if (drawingOrderCards == null || drawingOrderOthers == null || drawingOrderCards.length + drawingOrderOthers.size() + drawingOrderHintCards.length != childCount) {
            return i;
        }

        // Example: with 2 others, 3 cards and 1 hint card over 6 children, draw slots 0 and 1 take
        // the others, slots 2 to 4 take cards[0] to cards[2], and slot 5 takes the hint card.
        if (i >= 0 && i < drawingOrderOthers.size()) {
            return drawingOrderOthers.get(i);
        }
        if (i >= drawingOrderOthers.size() && i < drawingOrderOthers.size() + drawingOrderCards.length) {
            int index = i - drawingOrderOthers.size();
            return drawingOrderCards[index];
        }
        if (i >= drawingOrderOthers.size() + drawingOrderCards.length && i < drawingOrderOthers.size() + drawingOrderCards.length + drawingOrderHintCards.length) {
            int index = i - (drawingOrderOthers.size() + drawingOrderCards.length);
            return drawingOrderHintCards[index];
        }
        return i;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the first pointer's position is read. Every event returns true so the view keeps
        // getting the rest of the gesture, even for actions that dispatch nothing, such as cancel.
        float x = motionEvent.getX(0);
        float y = motionEvent.getY(0);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                EagerEventDispatcher.dispatch(new GamePlayTouchDownEvent(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                EagerEventDispatcher.dispatch(new GamePlayTouchMoveEvent(x, y));
                break;
            case MotionEvent.ACTION_UP:
                EagerEventDispatcher.dispatch(new GamePlayTouchUpEvent(x, y));
                break;
        }
        return true;
    }

    public void updateDrawingOrder(int[] drawingOrderCards, Vector<Integer> drawingOrderOthers, int[] drawingOrderHintCards) {
        // The given arrays and vector are kept as they are, so changes the caller makes to them
        // later show up at the next redraw.
        this.drawingOrderCards = drawingOrderCards;
        this.drawingOrderOthers = drawingOrderOthers;
        this.drawingOrderHintCards = drawingOrderHintCards;
        invalidate();
    }
}
