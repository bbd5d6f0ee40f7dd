/*
 * Card view controller for TriPeaks layouts. TriPeaksDrawingDistribution supplies the slot
 * positions, and no recycle or tableau slot drawables are used. It overrides hint animations,
 * revive animation, slot coordinates and card holding. Every Waste coordinate collapses to pile 0,
 * card 0, so all waste cards are drawn at one point. Cards are picked up one at a time: holdCard
 * records a single card, and getHoldingCardList returns only the pickup card.
 */
package com.alvolor.solitaireandroid.gameplay.tripeaks;

import android.animation.AnimatorSet;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.widget.ImageView;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.events.GamePlayHoldCardEvent;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardInfo;
import com.alvolor.solitaireandroid.gameplay.core.CardsUiController;
import com.alvolor.solitaireandroid.gameplay.core.Point;
import com.alvolor.solitaireandroid.gameplay.core.SlotInfo;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.tools.AnimatorTool;

import java.util.List;
import java.util.Vector;

public class TriPeaksCardUiController extends CardsUiController {
    public TriPeaksCardUiController() {
        // Every coordinate lookup in this class goes through this layout object.
        drawingDistribution = new TriPeaksDrawingDistribution();
    }

    /**
     * Returns null, so no drawable is supplied for the recycle slot.
     */
    @Override
    protected Drawable getRecycleDrawable() {
        return null;
    }

    @Override
    protected Drawable getTableauDrawable() {
        return null;
    }

    //
    // Animation Overrides
    //
    @Override
    public void animatorRevive(Pair<List<Card>, List<Card>> postAnimatorSteps) {
        // Both card lists are placed at their start positions before the sequenced animation is
        // built, so each animator starts from a known position.
        moveCardsToStartPosition(postAnimatorSteps.first);
        moveCardsToStartPosition(postAnimatorSteps.second);
        animatorCardsWithSequence(postAnimatorSteps);

        // Adds a 1 ms empty animation, so the set has at least one animator even when both lists
        // are empty.
        currentStepAnimatorSet.play(AnimatorTool.createEmptyAnimation(1L));

        currentStepAnimatorSet.start();

        // The move-end listener is added only after start() has been called on the set.
        currentStepAnimatorSet.addListener(getOnMoveCardAnimationEndListener());
    }

    @Override
    protected AnimatorSet createDrawHint() {
        ImageView hintCardImageView = getHintCardImageView(0);
        // The start point is the stock slot at the current stock size, just above its top card.
        // Example: with 20 stock cards it is Stock, pile 0, card index 20. The target is the waste
        // at pile 0, card 0.
        Point fromCoord = drawingDistribution.getSlotCoordinate(SlotType.Stock, 0, getGameTable().getPile(SlotType.Stock).size());
        Point stockCoord = drawingDistribution.getSlotCoordinate(SlotType.Waste, 0, 0);

        return createHintCardMoveAnimation(fromCoord, stockCoord, hintCardImageView, 0, true);
    }

    @Override
    protected AnimatorSet createMoveHint(MoveStep step) {
        CardInfo cardInfo = getGameTable().getCardInfo(step.getCardId());

        // The source slot is built from the card's current table position.
        SlotInfo fromSlotInfo = new SlotInfo(cardInfo);
        // The destination card index is the target pile's current size, the spot just above its
        // top card. Example: a pile holding 3 cards gives index 3.
        int pileToSize = getGameTable().getPile(step.getSlotTypeTo(), step.getPileIndexTo()).size();
        SlotInfo toSlotInfo = new SlotInfo(step.getSlotTypeTo(), step.getPileIndexTo(), pileToSize);

        AnimatorSet drawAnim = new AnimatorSet();

        // Coordinates are computed on clones, so the original SlotInfo objects are not changed.
        SlotInfo fromSlotInfoClone = fromSlotInfo.clone();
        SlotInfo toSlotInfoClone = toSlotInfo.clone();
        fromSlotInfoClone.setCardIndex(fromSlotInfoClone.getCardIndex());
        toSlotInfoClone.setCardIndex(toSlotInfoClone.getCardIndex());
        // create animation
        ImageView hintCardImageView = getHintCardImageView(0);

        AnimatorSet cardAnim = createHintCardMoveAnimation(getSlotCoordinate(fromSlotInfoClone),
                getSlotCoordinate(toSlotInfoClone),
                hintCardImageView, step.getCardId(), false);

        drawAnim.play(cardAnim);

        return drawAnim;
    }

    //
    // Coordinate Methods
    //
    @Override
    public Point getSlotCoordinate(SlotInfo slotInfo) {
        // Waste ignores pile and card index and always maps to one point. Tableau and all other
        // types pass pile and card index through unchanged.
        int cardIndex = slotInfo.getCardIndex();
        int pileIndex = slotInfo.getPileIndex();
        SlotType slotType = slotInfo.getSlotType();
        // if dest is wastePile, use card#0, pile#0
        if (slotType == SlotType.Waste) {
            return drawingDistribution.getSlotCoordinate(SlotType.Waste, 0, 0);
        } else if (slotType == SlotType.Tableau) {
            return drawingDistribution.getSlotCoordinate(SlotType.Tableau, pileIndex, cardIndex);
        } else {
            return drawingDistribution.getSlotCoordinate(slotType, pileIndex, cardIndex);
        }
    }

    //
    // Cards Move Methods
    //
    @Override
    public void holdCard(Card holdCard, float touchPickupXPos, float touchPickupYPos) {
        // The hold event is dispatched first. In the NewGame and NoGame handlers shown, it moves
        // the state machine to InGameHold.
        EagerEventDispatcher.dispatch(new GamePlayHoldCardEvent());

        holdTouchPickupPos = new Point(touchPickupXPos, touchPickupYPos);
        holdTouchDownTime = System.currentTimeMillis();

        // This adds to the base controller's holdCards list without clearing it first.
        holdCards.add(holdCard);
        holdCardPickupPoss.add(getRelativePosition(getCardImageView(holdCard)));

        Vector<Integer> holdChildvct = new Vector<>();
        holdChildvct.add(getCardImageViewChildId(holdCard));
        // Only the held card's view is brought to the front, because no other cards move with it.
        moveCardsToFront(holdChildvct);
    }

    @Override
    public Vector<Card> getHoldingCardList(Card pickupCard) {
        // Always a one-element list with the pickup card, whatever lies on or under it.
        Vector<Card> cardList = new Vector<>();
        cardList.add(pickupCard);

        return cardList;
    }
}
