/*
 * Keeps one image view per card, plus indicator and hint views, inside the tableau layout and
 * places them by translation at coordinates the drawing distribution computes from the current
 * game table. Setup runs through initLayout, the create*Cells methods and setupDistribute. After
 * that, each game change is shown by building one AnimatorSet in currentStepAnimatorSet: it moves
 * every off-slot card, flips cards whose cover state changed, and on end rebuilds the drawing
 * order and dispatches a finish event. The drawing order is kept as child ids in drawingOrder,
 * with the matching cards in drawingCards, and that pair also drives touch hit-testing. Touch
 * handling records held cards and their pickup translations so drags move them together and can
 * snap back, while hints animate separate hint views along each step's path before returning all
 * cards to their slots.
 */
package com.alvolor.solitaireandroid.gameplay.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.debug.GlobalDebugVariables;
import com.alvolor.solitaireandroid.effect.AutoHintEffect;
import com.alvolor.solitaireandroid.effect.FoundationEffect;
import com.alvolor.solitaireandroid.effect.ShakeEffect;
import com.alvolor.solitaireandroid.events.GamePlayCardMoveFinishEvent;
import com.alvolor.solitaireandroid.events.GamePlayCardMoveStartEvent;
import com.alvolor.solitaireandroid.events.GamePlayHintFinishEvent;
import com.alvolor.solitaireandroid.events.GamePlayHintStartEvent;
import com.alvolor.solitaireandroid.events.GamePlayHoldCardEvent;
import com.alvolor.solitaireandroid.gameplay.HowToWinEnum;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.states.CheckInteractType;
import com.alvolor.solitaireandroid.gameplay.states.GameStateMachine;
import com.alvolor.solitaireandroid.system.HowToWinStepManager;
import com.alvolor.solitaireandroid.system.ImageType;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.WinningSeed.WinningSeedManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.AnimatorTool;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.tools.Tools;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;

import java.util.List;
import java.util.Vector;

/**
 * Expects drawingDistribution to be assigned before initLayout, which calls initialize on it.
 * Subclasses supply the draw-hint animation and may override the hooks near the end, which default
 * to no gray cards, no shortened piles, no null-pile hint and no waste drawable.
 */
public abstract class CardsUiController {
    /**
     * Animation for the step in progress. Each run replaces it, the move end listener and
     * stopAnimatorHint clear it, and callers get it back to check or cancel it.
     */
    protected AnimatorSet currentStepAnimatorSet;
    /**
     * Indexed by card id. Each view stores its child index in tableauLayout as its child id.
     */
    private CardImageView[] cardViews;
    /**
     * Thirteen placeholder cards, all created with id 0 by createHintCells.
     */
    private Card[] hintCards = new Card[13];
    /**
     * Index i shows the i-th card of a hinted chain. Index 0 also serves the recycle and null-pile
     * hints.
     */
    private CardImageView[] hintCardViews;
    /**
     * Child ids of the hint views, passed with every drawing-order update so the layout can place
     * them.
     */
    private int[] hintChildIds = new int[13];
    /**
     * Slot background views, one per foundation, stock, waste and tableau pile, positioned by
     * updateIndicatorCells.
     */
    private ImageView[] foundationIndicators;
    private ImageView[] stockIndicators;
    private ImageView[] wasteIndicators;
    private ImageView[] tableauIndicators;
    /**
     * Scratch array for moveCardsToFrontAction. Only the layout sees its contents, and
     * drawingOrder is left as it was.
     */
    private int[] tempDrawingOrder;
    /**
     * Child ids of card views from back to front. drawingCards holds the card at the same
     * position, so the last entry is drawn on top and is tested first by findFirstCardRaycast.
     */
    private int[] drawingOrder;
    private Card[] drawingCards;
    /**
     * Child indexes of the indicator views, recorded as each one is added.
     */
    protected Vector<Integer> drawingOrderOthers;
    /**
     * Per-tableau flags written by setCardPileShorten. The base isCardPileShorten method does not
     * read them.
     */
    protected boolean[] isCardPileShorten;
    /**
     * Set in initLayout from FeatureAvailabilityHelper. When true, durations drop to zero or to
     * fixed waits.
     */
    protected boolean isCardAnimationDisabled;
    protected TableauLayout tableauLayout;
    protected DrawingDistribution drawingDistribution;
    /**
     * Per-card move time and start gap for the staggered deal, read once from config at
     * construction.
     */
    private long distributeDuration;
    private long distributeInterval;

    /**
     * Set when a move targets a foundation, and consumed by onFinishCardMoveAnimation to play a
     * single sound.
     */
    private boolean movedToFoundation;

    /**
     * Arrays are sized once from the game table current at construction and are not resized later.
     */
    public CardsUiController() {
        GameTable gameTable = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();
        cardViews = new CardImageView[gameTable.getNumberOfCards()];
        hintCardViews = new CardImageView[gameTable.getNumberOfCardsPerSuit()];
        foundationIndicators = new ImageView[gameTable.getNumberOfFoundations()];
        stockIndicators = new ImageView[gameTable.getNumberOfStocks()];
        wasteIndicators = new ImageView[gameTable.getNumberOfWastes()];
        tableauIndicators = new ImageView[gameTable.getNumberOfTableaus()];
        tempDrawingOrder = new int[gameTable.getNumberOfCards()];
        drawingOrder = new int[gameTable.getNumberOfCards()];
        drawingCards = new Card[gameTable.getNumberOfCards()];
        drawingOrderOthers = new Vector<Integer>();
        isCardPileShorten = new boolean[gameTable.getNumberOfTableaus()];
        distributeDuration = ConfigManager.getInstance().getTimeConfig(
                "GameConfig",
                "distributeCardDuration", "value");
        distributeInterval = ConfigManager.getInstance().getTimeConfig(
                "GameConfig",
                "distributeCardInterval", "value");
    }

    private int getChildIdFromCardId(int cardId) {
        return cardViews[cardId].getChildId();
    }

    /**
     * A covered card is counted before gray is checked. The normal count is recomputed at each
     * normal card as the pile size minus the covered and gray cards counted so far. Example: five
     * cards, two covered and then three face up with no gray, give {2, 0, 3}; an empty pile gives
     * {0, 0, 0}.
     */
    private int[] countPileCardStates(CardPile cardPile) {
        /* return 3 element array with
        coverCardCount, grayCardCount, normalCardCount */
        int coverCardCount = 0;
        int grayCardCount = 0;
        int normalCardCount = 0;

        for (Card card: cardPile) {
            if (getGameTable().isCover(card)) {
                coverCardCount++;
            } else if (isCardGaryOut(card)) {
                grayCardCount++;
            } else {
                normalCardCount = cardPile.size() - coverCardCount - grayCardCount;
            }
        }

        return new int[] {coverCardCount, grayCardCount, normalCardCount};
    }

    /**
     * Counts covered cards from cardIndex down to the bottom of the pile. cardIndex is clamped to
     * the last card, so asking for the next free slot (index equal to size) counts the whole pile.
     * An empty pile starts at -1 and counts 0.
     */
    private int countCoverCardsInTableau(int tableauIndex, int cardIndex) {
        GameTable gameTable = getGameTable();
        List<Card> cards = gameTable.getPile(SlotType.Tableau, tableauIndex);
        int coverCardsCount = 0;
        int beginIndex = Math.min(cardIndex, cards.size() - 1);
        for (int i = beginIndex; i >= 0; i--) {
            if (gameTable.isCover(cards.get(i))) {
                coverCardsCount++;
            }
        }
        return coverCardsCount;
    }

    /**
     * Walks down from cardIndex and counts gray cards until it meets the first covered card, so
     * only the face-up run above the covered part counts. With the base isCardGaryOut this is 0.
     */
    private int countGrayCardsInTableau(int tableauIndex, int cardIndex) {
        GameTable gameTable = getGameTable();
        List<Card> cards = gameTable.getPile(SlotType.Tableau, tableauIndex);
        int grayCardsCount = 0;
        int beginIndex = Math.min(cardIndex, cards.size() - 1);
        for (int i = beginIndex; i >= 0; i--) {
            if (gameTable.isCover(cards.get(i))) {
                break;
            }
            if(isCardGaryOut(cards.get(i))) {
                grayCardsCount++;
            }
        }
        return grayCardsCount;
    }

    private ImageView getAutoHintImageView() {
        return getMainActivity().findViewById(R.id.autoHintImageView);
    }

    private TextView getAutoHintTextView() {
        return getMainActivity().findViewById(R.id.autoHintTextView);
    }

    private Point getCardSlotCoordinate(CardInfo cardInfo) {
        return getSlotCoordinate(new SlotInfo(cardInfo.getSlotType(), cardInfo.getPileIndex(), cardInfo.getCardIndex()));
    }

    private void hideAutoHint() {
        getAutoHintTextView().setVisibility(View.INVISIBLE);
        getAutoHintImageView().setVisibility(View.INVISIBLE);
    }

    /**
     * A card counts as off its slot when its translation is more than one pixel from the slot
     * coordinate. This decides whether a move animation is built for it.
     */
    private boolean isCardOffSlot(CardInfo cardInfo) {
        final  float SLOT_BEFORE_MATCH = 1;
        View card = getCardImageView(cardInfo.getCard());
        Point slotCoordinate = getCardSlotCoordinate(cardInfo);
        Point cardPoint = new Point(card.getTranslationX(), card.getTranslationY());
        return cardPoint.distance(slotCoordinate) > SLOT_BEFORE_MATCH;
    }

    /**
     * Tests whether core lies inside a width by height box centered on target.
     */
    private boolean isPointNearSlot(Point core, Point target, float width, float height) {
        return isPointInBorder(core, getBorder(target, width, height));

    }

    /**
     * Left and top edges are inclusive and right and bottom are exclusive, so two adjacent borders
     * never both contain a point.
     */
    private boolean isCoordinateInBorder(float x, float y, Border border) {
        return x >= border.left && x < border.right && y >= border.top && y < border.bottom;
    }

    private boolean isPointInBorder(Point point, Border border) {
        return isCoordinateInBorder(point.x, point.y, border);
    }

    /**
     * Puts the view's left edge at the horizontal middle of the play area and one card height
     * below its bottom. This is the start point for dealing.
     */
    private void moveViewToStartPosition(CardImageView cardImageView) {
        cardImageView.setTranslationX(getGamePlayAreaWidth() / 2);
        cardImageView.setTranslationY(getGamePlayAreaHeight() + drawingDistribution.getCardHeight());
    }

    private void moveAllViewsToStartPosition(CardImageView[] cardImageViews) {
        for (CardImageView cardImageView : cardImageViews) {
            moveViewToStartPosition(cardImageView);
        }
    }

    /**
     * Pins all four edges to the tableau with zero bias, so the view sits at its top-left corner
     * and only translation positions it from then on.
     */
    private void constrainToTableau(ConstraintSet s, int viewId) {
        s.connect(viewId,ConstraintSet.LEFT, tableauLayout.getId(),ConstraintSet.LEFT,0);
        s.connect(viewId, ConstraintSet.TOP, tableauLayout.getId(),ConstraintSet.TOP,0);
        s.connect(viewId,ConstraintSet.RIGHT, tableauLayout.getId(),ConstraintSet.RIGHT,0);
        s.connect(viewId,ConstraintSet.BOTTOM, tableauLayout.getId(),ConstraintSet.BOTTOM,0);
        s.setHorizontalBias(viewId, 0f);
        s.setVerticalBias(viewId, 0f);
    }

    //show the hint background image, or else make the hint text white
    private void updateAutoHintVisibility() {
        // Only one branch acts. With the background enabled the image is shown and the text keeps
        // its color; otherwise the text turns white and the image is left as it is.
        boolean isHintBgEnable = ConfigManager.getInstance().getBooleanConfig("enableFeatures",
                "hintBackground","value");
        if (isHintBgEnable) {
            getAutoHintImageView().setVisibility(View.VISIBLE);
        } else {
            getAutoHintTextView().setTextColor(Application.getInstance().getResources().getColor(R.color.white, null));
        }
    }

    /**
     * Takes the same two-list sequence shape that createDistributeAnimation uses.
     */
    public abstract void animatorRevive(Pair<List<Card>, List<Card>> distributeCardSequence);

    private void showNullPileHint() {
        getAutoHintTextView().setText(getMainActivity().getString(R.string.gameplay_null_pile_hint_text));
        getAutoHintTextView().setVisibility(View.VISIBLE);
        updateAutoHintVisibility();
    }

    private void showMoveHint(int step, int totalSteps) {
        // Fills the two placeholders with the step number and the total, e.g. 2 and 5 for the
        // second of five steps.
        String hintText = getMainActivity().getString(R.string.gameplay_hint_text).replace("#move_1#", String.valueOf(step)).replace("#move_2#", String.valueOf(totalSteps));
        getAutoHintTextView().setText(hintText);
        getAutoHintTextView().setVisibility(View.VISIBLE);
        updateAutoHintVisibility();
    }

    private void updateTableauDrawingOrder() {
        tableauLayout.updateDrawingOrder(drawingOrder, drawingOrderOthers, hintChildIds);
    }

   private void setCardImageOnView(ImageView imageView, int cardId, boolean isCardCovered) {
        imageView.setImageDrawable(getCardImage(cardId, isCardCovered));
   }

   /**
    * Each call clones the layout's constraints, pins the new view the way constrainToTableau does,
    * and applies them back, so existing constraints stay in place.
    */
   private void addIndicatorView(ImageView imageView) {
        tableauLayout.addView(imageView);
        final ConstraintSet s = new ConstraintSet();
        s.clone(tableauLayout);
        s.connect(imageView.getId(), ConstraintSet.LEFT, tableauLayout.getId(), ConstraintSet.LEFT, 0);
        s.connect(imageView.getId(), ConstraintSet.TOP, tableauLayout.getId(), ConstraintSet.TOP, 0);
        s.connect(imageView.getId(), ConstraintSet.RIGHT, tableauLayout.getId(), ConstraintSet.RIGHT, 0);
        s.connect(imageView.getId(), ConstraintSet.BOTTOM, tableauLayout.getId(), ConstraintSet.BOTTOM, 0);
        s.setHorizontalBias(imageView.getId(), 0f);
        s.setVerticalBias(imageView.getId(), 0f);
        s.applyTo(tableauLayout);
    }

    /**
     * Zero duration and isInGamePlay false make every off-slot card jump to its slot without
     * foundation effects.
     */
    private void runAllCardAnimations(boolean isInGamePlay, long aniDuration) {
        Log.d("CurrentAnimator", "aniAll");
        runCardAnimations(isInGamePlay, aniDuration, null);
    }

    private void runCardAnimations(boolean isInGamePlay, long aniDuration, Animator.AnimatorListener finishAnimationListener) {
        // The duration is zeroed before the auto-play check. In auto-play mode no set is built, so
        // neither the end listener nor finishAnimationListener runs.
        if (isCardAnimationDisabled) {
            aniDuration = 0;
        }
        if (GlobalDebugVariables.isAutoPlayMode) {
            return;
        }
        Log.d("CurrentAnimator", "finAniAll");
        currentStepAnimatorSet = new AnimatorSet();

        AnimatorSet drawerAppearAnimatorSet = createAllCardAnimations(isInGamePlay, aniDuration);

        // Moves and turnovers play side by side. The set ends only when its longest child ends,
        // and that includes the trailing empty animation added below.
        currentStepAnimatorSet.play( drawerAppearAnimatorSet);
        currentStepAnimatorSet.play(createTurnoverAnimations(aniDuration));
        currentStepAnimatorSet.addListener(getOnMoveCardAnimationEndListener());
        // The trailing empty animation sets a minimum length for the step: 1 ms in normal play and
        // when pausing or at Speed2 of a how-to-win replay, 500 ms at Speed1, and 1000 ms for
        // other replay speeds. This paces the replay.
        if (GameStateMachine.getInstance().canDoThis(CheckInteractType.SpeedUpAnimation) &&
                HowToWinStepManager.isShowingHowToWin() ) {
            switch (HowToWinEnum.getCurrentEnum()) {
                case HowToWinPauseOneStep:
                    // add a empty 1 ms animation
                    // in order to trigger onAnimationEnd()
                case HowToWinSpeed2:
                    currentStepAnimatorSet.play(AnimatorTool.createEmptyAnimation(1));
                    break;
                case HowToWinSpeed1:
                    currentStepAnimatorSet.play(AnimatorTool.createEmptyAnimation(500));
                    break;
                default:
                    currentStepAnimatorSet.play(AnimatorTool.createEmptyAnimation(1000));
                    break;
            }
        } else {
            currentStepAnimatorSet.play(
                    AnimatorTool.createEmptyAnimation(1));
        }
        if (finishAnimationListener != null) {
            currentStepAnimatorSet.addListener(finishAnimationListener);
        }
        currentStepAnimatorSet.start();
    }

    /**
     * Removes childId from its place by shifting later entries one step back, then puts it at the
     * end so it is drawn last. drawingCards is shifted the same way to stay aligned. Example: [3,
     * 1, 4, 2] with child 1 becomes [3, 4, 2, 1].
     */
    private void moveCardToDrawingFront(Card card) {
        int childId = getCardImageViewChildId(card);
        boolean foundIt = false;
        for (int i = 0 ; i < drawingOrder.length ; i++)
            if  (!foundIt) { if (drawingOrder[i] == childId) foundIt = true; }
            else drawingOrder[i - 1] = drawingOrder[i];
        drawingOrder[drawingOrder.length - 1] = childId;
        foundIt = false;
        for (int i = 0 ; i < drawingCards.length ; i++)
            if  (!foundIt) { if (drawingCards[i] == card) foundIt = true; }
            else drawingCards[i - 1] = drawingCards[i];
        drawingCards[drawingCards.length - 1] = card;
    }

    private void coverCardImageRevive(Card card) {
        final CardImageView imageView = getCardImageView(card);
        imageView.setImageDrawable(getCardImage(card.getCardId(), true));
    }

    /**
     * The indicator's child index, taken before the view is added, goes into drawingOrderOthers so
     * the layout can order it apart from the cards.
     */
    private void createFoundationIndicator(int i) {
        ImageView imageView = new ImageView(getMainActivity());
        imageView.setImageDrawable(getFoundationEmptyDrawable());
        imageView.setLayoutParams(
                new ConstraintLayout.LayoutParams((int) drawingDistribution.getCardWidth(), (int) drawingDistribution.getCardHeight()));
        imageView.setId(Tools.getRandomUniqueId(getMainActivity()));
        drawingOrderOthers.add(tableauLayout.getChildCount());
        foundationIndicators[i] = imageView;
        addIndicatorView(imageView);
    }

    /**
     * The child id is the child count before adding, which is the index the view gets when
     * appended. Hint views start hidden, and createHintFadeListener shows them only while a hint
     * plays.
     */
    private void createHintCardView(int index) {
        int childId = tableauLayout.getChildCount();
        CardImageView cardImageView = new CardImageView(getMainActivity(), childId);
        cardImageView.setLayoutParams(
                new ConstraintLayout.LayoutParams(
                        (int) drawingDistribution.getCardWidth(),
                        (int) drawingDistribution.getCardHeight()));
        cardImageView.setId(Tools.getRandomUniqueId(getMainActivity()));
        hintCardViews[index] = cardImageView;
        cardImageView.setVisibility(View.INVISIBLE);
        cardImageView.setAlpha(1.0f);
        tableauLayout.addView(cardImageView);
    }

    /**
     * Only the first card that actually animates into a foundation during gameplay gets the
     * foundation listener. animateToFoundation is turned off after it, so one pass plays one
     * foundation effect. With animation disabled, no card gets it.
     */
    private AnimatorSet createAllCardAnimations(boolean isInGamePlay, long aniDuration) {
        AnimatorSet drawerAppearAnimatorSet = new AnimatorSet();
        boolean animateToFoundation = isCardAnimationDisabled ? false : isInGamePlay;
        for (CardInfo cardInfo : getGameTable().getAllCardIterable()) {
            AnimatorSet cardAnimator = createCardMoveAnimation(cardInfo, aniDuration, animateToFoundation);
            if (cardAnimator != null) {
                drawerAppearAnimatorSet.play(cardAnimator);
                if (isInGamePlay && cardInfo.getSlotType() == SlotType.Foundation) {
                    animateToFoundation = false;
                }
            }
        }
        return drawerAppearAnimatorSet;
    }

    /**
     * On start the view gets the card image and is shown at full opacity. On end it is hidden and
     * its alpha reset to 1, so one hint's fade-out does not leave the next hint transparent.
     */
    private Animator.AnimatorListener createHintFadeListener(ImageView cardImageView, int cardId, boolean isCovered) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setCardImageOnView(cardImageView, cardId, isCovered);
                cardImageView.setAlpha(1.0f);
                cardImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                cardImageView.setVisibility(View.INVISIBLE);
                cardImageView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };
    }

    /**
     * Moves hint view 0, showing a card back, from the third waste slot to the stock.
     */
    private AnimatorSet createRecycleHintAnimation() {
        AnimatorSet moveAnimation = null;
        Point from = drawingDistribution.getSlotCoordinate(SlotType.Waste, 0, 2);
        Point to = drawingDistribution.getSlotCoordinate(SlotType.Stock, 0, 0);
        ImageView cardImageView = getHintCardImageView(0);
        moveAnimation = createHintCardMoveAnimation(from, to, cardImageView, 0, true);
        return moveAnimation;
    }

    /**
     * Same pattern as the foundation indicator. stockIndicators[0] also serves as the recycle
     * image and as the tap area for isInsideStock.
     */
    private void createStockIndicator(int i) {
        ImageView imageView = new ImageView(getMainActivity());
        imageView.setImageDrawable(getRecycleDrawable());
        imageView.setLayoutParams(
                new ConstraintLayout.LayoutParams((int) drawingDistribution.getCardWidth(), (int) drawingDistribution.getCardHeight()));
        imageView.setId(Tools.getRandomUniqueId(getMainActivity()));
        drawingOrderOthers.add(tableauLayout.getChildCount());
        stockIndicators[i] = imageView;
        addIndicatorView(imageView);
    }

    private void createTableauIndicator(int i) {
        ImageView imageView = new ImageView(getMainActivity());
        imageView.setImageDrawable(getTableauDrawable());
        imageView.setLayoutParams(
                new ConstraintLayout.LayoutParams((int) drawingDistribution.getCardWidth(), (int) drawingDistribution.getCardHeight()));
        imageView.setId(Tools.getRandomUniqueId(getMainActivity()));
        drawingOrderOthers.add(tableauLayout.getChildCount());
        tableauIndicators[i] = imageView;
        addIndicatorView(imageView);
    }

    /**
     * Adds one flip per card whose view's cover state differs from the table. For every other card
     * the turnover method gives null.
     */
    private AnimatorSet createTurnoverAnimations(long aniDuration) {
        AnimatorSet turnoverAnimatorSet = new AnimatorSet();

        for (CardInfo cardInfo : getGameTable().getAllCardIterable()) {
            turnoverAnimatorSet.play(createTurnoverAnimation(cardInfo.getCard(), aniDuration));
        }
        return turnoverAnimatorSet;
    }

    // return null if no animation played
    private AnimatorSet createTurnoverAnimation(Card card, long aniDuration) {
        // set card image drawable
        CardImageView cardImageView = getCardImageView(card);

        // A view already in the table's cover state needs nothing. A card turning face up gets an
        // animated flip, while a card turning face down gets the back image at once with no
        // animation.
        if (cardImageView.isCovered() == getGameTable().isCover(card)) {
            return null;
        }

        if (getGameTable().isCover(card) == false) {
            return AnimatorTool.createTurnoverAnimator(cardImageView, getCardDrawable(card), aniDuration);
        } else {
            cardImageView.setImageDrawable(getCardDrawable(card));
            return null;
        }
    }

    /**
     * Deal timing: cards of the first list are staggered, and card k starts at firstAniDelay plus
     * k times the interval. Every card of the second list starts together after the last staggered
     * slot. Example: with a 50 ms interval and three moving first-list cards, those start at 30,
     * 80 and 130 ms and the rest at 180 ms. Only cards that are off their slot count toward k.
     */
    private AnimatorSet createDistributeAnimation(Pair<List<Card>, List<Card>> distributeCardSequence) {
        AnimatorSet animations = new AnimatorSet();
        long aniDuration = isCardAnimationDisabled ? 0
                : distributeDuration;
        long aniInterval = isCardAnimationDisabled ? 0
                : distributeInterval;

        // With animation disabled, durations and gaps are zero, but the first delay is 100 ms
        // instead of 30.
        long firstAniDelay = isCardAnimationDisabled ? 100
                : 30;

        long countAniSeq = 0;
        AnimatorSet cardAnimations = new AnimatorSet();
        List<Card> distributeFoundation = distributeCardSequence.first;
        for (int i = 0; i < distributeFoundation.size(); i++) {
            CardInfo cardInfo = getGameTable().getCardInfo(distributeFoundation.get(i));
            AnimatorSet cardAnimator = createCardMoveAnimation(cardInfo, aniDuration, false);
            if (cardAnimator != null) {
                cardAnimator.setStartDelay(firstAniDelay + (aniInterval * countAniSeq++));
                cardAnimations.play(cardAnimator);
            }
            // Every dealt card, moving or not, is brought to the front in sequence order, so later
            // cards cover earlier ones. This shifts drawingOrder, so it must hold current child
            // ids before the deal.
            moveCardToDrawingFront(cardInfo.getCard());
        }

        List<Card> distributeRest = distributeCardSequence.second;
        for (int i = 0; i < distributeRest.size(); i++) {
            CardInfo cardInfo = getGameTable().getCardInfo(distributeRest.get(i));
            AnimatorSet cardAnimator = createCardMoveAnimation(cardInfo, aniDuration, false);
            if (cardAnimator != null) {
                // the remaining cards all start together after the first sequence
                cardAnimator.setStartDelay(aniInterval * countAniSeq + 30);
                cardAnimations.play(cardAnimator);
            }
            moveCardToDrawingFront(cardInfo.getCard());
        }

        // Pushes the reordered drawingOrder to the layout before the animation starts.
        updateTableauDrawingOrder();
        animations.play(cardAnimations);

        animations.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Both sounds start together as the deal begins.
                SoundManager.playShuffle();
                SoundManager.playCardToFoundation();
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Flips wait until every card has landed, and their duration follows the current speed
        // setting.
        AnimatorSet turnover = createTurnoverAnimations(isCardAnimationDisabled ? 0 : getCardAnimationDuration());

        animations.play(turnover).after(cardAnimations);

        return animations;
    }


    /**
     * Returns null when the card already sits on its slot. The foundation flag is passed on only
     * when the card's slot is a foundation.
     */
    private AnimatorSet createCardMoveAnimation(CardInfo cardInfo, long aniDuration, boolean isInGamePlay) {
        Card card = cardInfo.getCard();
        Point slotCoordinate = getCardSlotCoordinate(cardInfo);
        if (isCardOffSlot(cardInfo)) {
            return createMoveCardAnimator(card, slotCoordinate,
                                          aniDuration, isInGamePlay && cardInfo.getSlotType() == SlotType.Foundation);
        }
        return null;
    }

    private void createWasteIndicator(int i) {
        ImageView imageView = new ImageView(getMainActivity());
        imageView.setImageDrawable(getWasteDrawable());
        imageView.setLayoutParams(
                new ConstraintLayout.LayoutParams((int) drawingDistribution.getCardWidth(), (int) drawingDistribution.getCardHeight()));
        imageView.setId(Tools.getRandomUniqueId(getMainActivity()));
        drawingOrderOthers.add(tableauLayout.getChildCount());
        wasteIndicators[i] = imageView;
        addIndicatorView(imageView);
    }

    /**
     * Speed-up is checked before auto-play, so it wins when both apply. During a how-to-win replay
     * with speed-up, Pause and Speed2 give 200 ms, Speed1 gives 300 and other speeds give 400.
     * Speed-up without a replay gives 100 ms, auto-play gives 50 and normal play gives 200.
     */
    private long getCardAnimationDuration() {
        long aniDuration;
        if (GameStateMachine.getInstance().canDoThis(CheckInteractType.SpeedUpAnimation)) {
            if (HowToWinStepManager.isShowingHowToWin() ) {
                switch (HowToWinEnum.getCurrentEnum()) {
                    case HowToWinPauseOneStep:
                    case HowToWinSpeed2:
                        aniDuration = 200;
                        break;
                    case HowToWinSpeed1:
                        aniDuration = 300;
                        break;
                    default:
                        aniDuration = 400;
                }
            } else {
                aniDuration = 100;
            }
        } else if (GlobalDebugVariables.isAutoPlayMode) {
            aniDuration = 50;
        } else {
            aniDuration = 200;
        }
        return aniDuration;
    }

    private Drawable getCardBackDrawable() {
        return ResourceManager.getInstance().getCardSizeDrawable(
                ResourceManager.Category.Others,
                getCardBackImageName(),
                ImageType.CardBack);
    }

    private String getCardBackImageName() {
        // use preset if card back not Previewable
        if (ResourceManager.getInstance().isPreviewable(
                SettingManager.getInstance().getCustomizationCardBackPrefix(),
                ItemManager.ItemType.CardBack) == false) {
            // The saved index is reset to 0 and the prefix is read again below. The returned name
            // therefore comes from the reset setting, and the stored setting itself changes.
            SettingManager.getInstance().setCustomizationCardBackIndex(0);
        }
        return SettingManager.getInstance().getCustomizationCardBackPrefix()
                + "_card_back";
    }

    private Drawable getCardDrawable(Card card) {
        return getCardImage(card.getCardId(),
                getGameTable().isCover(card));
    }

    /**
     * Uses the speed-dependent duration and adds no extra listener.
     */
    public void animatorAllCards(boolean isInGamePlay) {
        Log.d("CurrentAnimator", "aniAll");
        runCardAnimations(isInGamePlay, getCardAnimationDuration(), null);
    }

    /**
     * Works like distributeCards but does not rebuild drawingOrder first, so drawingOrder must
     * already hold current child ids. The layout order is applied again after the set starts.
     */
    public void animatorCardsWithSequence(Pair<List<Card>, List<Card>> distributeCardSequence) {
        currentStepAnimatorSet = new AnimatorSet();

        AnimatorSet drawerAppearAnimatorSet = createDistributeAnimation(distributeCardSequence);
        currentStepAnimatorSet.play(drawerAppearAnimatorSet);
        currentStepAnimatorSet.addListener(getOnMoveCardAnimationEndListener());
        currentStepAnimatorSet.play(AnimatorTool.createEmptyAnimation(1));
        currentStepAnimatorSet.start();
        updateTableauDrawingOrder();
    }

    /**
     * Builds one set from all steps. Each step waits for the previous step and for a 200 ms empty
     * animation that begins with the set, so in effect only the first step is delayed. With
     * activeHint, each step shows its own text and dispatches start and finish events, and the
     * 1-based step index advances only in that case.
     */
    public void animatorHint(List<Step> steps, boolean activeHint) {
        currentStepAnimatorSet = new AnimatorSet();
        // Lets stopAnimatorHint cancel hint sets and nothing else.
        hintRunning = true;
        int stepCount = steps.size();
        int stepIndex = 0;
        Animator lastAnimator = null;
        for (final Step step : steps) {
            Animator stepAnimator = null;
            switch (step.getAction()) {
                case Move:
                    stepAnimator = createMoveHint((MoveStep) step);
                    break;
                case Recycle:
                    stepAnimator = createRecycleHintAnimation();
                    break;
                case Draw:
                    stepAnimator = createDrawHint();
                    break;
                case NullPile:
                    stepAnimator = createNullPileHint();
                    break;
                default:
                    stepAnimator = null;
            }
            if (activeHint) {
                final int finalStepIndex = ++stepIndex;
                stepAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // A null-pile step shows its fixed text. Every other step shows its
                        // position out of stepCount.
                        if (step.getAction() == Step.Action.NullPile) {
                            showNullPileHint();
                        } else {
                            showMoveHint(finalStepIndex, stepCount);
                        }
                        EagerEventDispatcher.dispatch(new GamePlayHintStartEvent());
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideAutoHint();
                        EagerEventDispatcher.dispatch(new GamePlayHintFinishEvent());
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        hideAutoHint();
                        EagerEventDispatcher.dispatch(new GamePlayHintFinishEvent());
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            if (lastAnimator != null) {
                currentStepAnimatorSet.play(stepAnimator).after(
                        AnimatorTool.createEmptyAnimation(200)).after(
                        lastAnimator);
            } else {
                currentStepAnimatorSet.play(stepAnimator).after(
                        AnimatorTool.createEmptyAnimation(200));
            }
            lastAnimator = stepAnimator;
        }

        // When the hint ends or is canceled, all cards animate back to their slots and hintRunning
        // is cleared. The animatorAllCards call replaces currentStepAnimatorSet.
        currentStepAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatorAllCards(true);
                hintRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animatorAllCards(true);
                hintRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Keeps the set non-empty even when steps is empty.
        currentStepAnimatorSet.play(AnimatorTool.createEmptyAnimation(1));
        currentStepAnimatorSet.start();
    }

    /**
     * Only a foundation target sets the flag. Other targets leave an earlier true value in place
     * until onFinishCardMoveAnimation reads it.
     */
    public void checkMovingToFoundation(Card targetCard, SlotType slotTypeTo) {
        if (slotTypeTo == SlotType.Foundation) {
            movedToFoundation = true;
        }
    }

    /**
     * getCardImage ignores the id when isCovered is true, so the child id passed here selects no
     * image and every view gets the card back.
     */
    public void coverAllCardImage() {
        for (CardImageView cardImageView : getCardImageViews()) {
            cardImageView.setImageDrawable(getCardImage(cardImageView.getChildId(),true));
        }
    }

    /**
     * Cards in foundations keep their face. Every other card is given the back image.
     */
    protected void coverAllCardImageRevive() {
        for (CardInfo cardInfo : getGameTable().getAllCardIterable()) {
            if (cardInfo.getSlotType() != SlotType.Foundation) {
                coverCardImageRevive(cardInfo.getCard());
            }
        }
    }

    /**
     * Each view's child id is the layout's child count at creation, which equals its index because
     * views are appended. Constraints for all cards go into one ConstraintSet that is applied
     * once.
     */
    public void createCardCells() {
        // create and add to cells container
        int w = (int) drawingDistribution.getCardWidth(), h = (int) drawingDistribution.getCardHeight();
        int cardChildId;
        CardImageView cardImageView;
        for (int i = 0; i < getGameTable().getNumberOfCards(); i++) {
            cardChildId = tableauLayout.getChildCount();
            cardImageView = new CardImageView(getMainActivity(), cardChildId);

            cardImageView.setLayoutParams(new ConstraintLayout.LayoutParams(w, h));
            cardImageView.setId(Tools.getRandomUniqueId(getMainActivity()));
            cardViews[i] = cardImageView;
            tableauLayout.addView(cardImageView);
        }
        // Cards start hidden when the game state allows hiding them on level complete.
        if (GameStateMachine.getInstance().
                canDoThis(CheckInteractType.LevelCompleteHideCards)) {
            hideAllCards();
        }
        final ConstraintSet s = new ConstraintSet();
        s.clone(tableauLayout);
        for (int i = 0; i < getGameTable().getNumberOfCards(); i++) {
            constrainToTableau(s,cardViews[i].getId());
        }
        s.applyTo(tableauLayout);
        Log.d("solitaire", "cndChildId = " + tableauLayout.getChildCount());
    }

    /**
     * Normally this is a 1000 ms move followed by a 500 ms fade. With animation disabled, the view
     * jumps at once and a 1000 ms empty animation replaces the fade, so the hint still shows for a
     * second.
     */
    protected AnimatorSet createHintCardMoveAnimation(Point from, Point to, ImageView cardImageView, int cardId, boolean isCardCovered) {
        AnimatorSet hintAniSet = new AnimatorSet();
        Animator hintMoveAnimation;
        long duration = isCardAnimationDisabled ? 0 : 1000;
        hintMoveAnimation = AnimatorTool.createMoveAnimation(cardImageView,
                from.x, from.y, to.x, to.y, duration);
        hintAniSet.play(hintMoveAnimation);
        if (!isCardAnimationDisabled) {
            ValueAnimator fadeOutAnimator = AnimatorTool.createFadeOutAnimation(
                    cardImageView, duration / 2);
            hintAniSet.play(fadeOutAnimator).after(hintMoveAnimation);
        } else {
            hintAniSet.play(AnimatorTool.createEmptyAnimation(1000)).after(hintMoveAnimation);
        }

        hintAniSet.addListener(createHintFadeListener(cardImageView,cardId,isCardCovered));
        return hintAniSet;
    }

    /**
     * Loops over the 13 hint slots, so hintCardViews, which is sized by cards per suit, needs at
     * least 13 entries. Hint child ids are recorded for every later drawing-order update.
     */
    public void createHintCells() {
        // create and add to cells container

        for (int i = 0; i < hintCards.length; i++) {
            hintCards[i] = new Card(0);
            createHintCardView(i);
            hintChildIds[i] = hintCardViews[i].getChildId();
        }
    }

    /**
     * Clears drawingOrderOthers first so indexes from earlier calls are dropped. Indicators are
     * then added foundations first, then stocks, wastes and tableaus.
     */
    public void createIndicatorCells() {
        drawingOrderOthers.clear();
        for (int i = 0; i < getGameTable().getNumberOfFoundations(); i++) {
            createFoundationIndicator(i);
        }
        for (int i = 0; i < getGameTable().getNumberOfStocks(); i++) {
            createStockIndicator(i);
        }
        for (int i = 0; i < getGameTable().getNumberOfWastes(); i++) {
            createWasteIndicator(i);
        }
        for (int i = 0; i < getGameTable().getNumberOfTableaus(); i++) {
            createTableauIndicator(i);
        }
    }

    /**
     * In gameplay outside auto-play, the card is made visible when the move starts. When it lands,
     * the foundation effect plays on its view with its display suit.
     */
    public AnimatorSet createMoveCardAnimator(Card card, Point targetPoint, long duration,
                                              boolean isInGamePlay) {
        AnimatorSet aniSet = AnimatorTool.createMoveAnimation(getCardImageView(card),
                targetPoint.x, targetPoint.y, duration);
        if (isInGamePlay && !GlobalDebugVariables.isAutoPlayMode) {
            aniSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Log.d("Animator", "Start");
                    getCardImageView(card).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    FoundationEffect.foundationEffect(
                            getCardImageView(card), getCardDisplaySuit(card));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        return aniSet;
    }

    /**
     * Hints the whole chain from the step's card to the top of its pile. Card i uses hint view i
     * and moves face up from source index plus i to destination index pile size plus i. Example: a
     * three-card run from index 4 onto a pile of 6 goes from slots 4 to 6 into slots 6 to 8.
     */
    protected AnimatorSet createMoveHint(final MoveStep step) {
        List<Integer> cardChain = getGameTable().
                getTrailingCardIdListInclusive(step.getCardId());
        CardInfo fromCardInfo = getGameTable().getCardInfo(step.getCardId());
        SlotInfo fromSlotInfo = new SlotInfo(fromCardInfo);
        CardPile pile = getGameTable().getPile(step.getSlotTypeTo(), step.getPileIndexTo());
        SlotInfo toSlotInfo = new SlotInfo(
                step.getSlotTypeTo(), step.getPileIndexTo(), pile.size());
        AnimatorSet hintAniSet = new AnimatorSet();
        for (int i = 0; i < cardChain.size(); i++) {
            SlotInfo fusedFromSlotInfo = fromSlotInfo.clone();
            SlotInfo fusedToSlotInfo = toSlotInfo.clone();
            fusedFromSlotInfo.setCardIndex(fusedFromSlotInfo.getCardIndex() + i);
            fusedToSlotInfo.setCardIndex(fusedToSlotInfo.getCardIndex() + i);
            Point from = getSlotCoordinate(fusedFromSlotInfo);
            Point to = getSlotCoordinate(fusedToSlotInfo);
            ImageView cardImageView = getHintCardImageView(i);
            hintAniSet.play(
                    createHintCardMoveAnimation(from, to, cardImageView,cardChain.get(i),false));

        }
        return hintAniSet;
    }

    /**
     * A zero-length move first places the view at from. Two 666 ms fade-outs then run back to back
     * on a card-back image.
     */
    protected AnimatorSet createNullPileAnimation(Point from, ImageView hintView) {
        AnimatorSet hintAniSet = new AnimatorSet();
        Animator hintMoveAnimator;
        ValueAnimator fadeOutAnimator;
        hintMoveAnimator = AnimatorTool.createMoveAnimation(hintView,
                from.x, from.y, from.x, from.y, 0);
        hintAniSet.play(hintMoveAnimator);
        fadeOutAnimator = AnimatorTool.createFadeOutAnimation(
                hintView, 666);
        hintAniSet.play(fadeOutAnimator).after(hintMoveAnimator);
        hintAniSet.play(AnimatorTool.createFadeOutAnimation(
                hintView, 666)).after(fadeOutAnimator);
        hintAniSet.addListener(createHintFadeListener(hintView,0,true));
        return hintAniSet;
    }

    /**
     * Deals the table's own sequence. The layout is told the final drawing order after the set has
     * started.
     */
    public void distributeCards() {
        Log.d("CurrentAnimator", "distCards");
        // must update child id before animations
        updateAllDrawingOrder();

        currentStepAnimatorSet = new AnimatorSet();

        AnimatorSet drawerAppearAnimatorSet = createDistributeAnimation(
                getGameTable().getDistributeCardSequence());
        currentStepAnimatorSet.play(drawerAppearAnimatorSet);
        currentStepAnimatorSet.addListener(getOnMoveCardAnimationEndListener());
        currentStepAnimatorSet.play(AnimatorTool.createEmptyAnimation(1));
        currentStepAnimatorSet.start();

        tableauLayout.updateDrawingOrder(drawingOrder,drawingOrderOthers, hintChildIds);
    }

    /**
     * Grows the border in place by amount on each side; a negative amount shrinks it.
     */
    public void expandBorder(Border border, float amount) {
        border.left -= amount;
        border.right += amount;
        border.top -= amount;
        border.bottom += amount;
    }

    /**
     * Tests cards from the front of drawingCards backward, so the topmost card under the point
     * wins. Bounds come from getX and getY, which include translation. Null entries are skipped,
     * and null is returned when nothing is hit.
     */
    public Card findFirstCardRaycast(Point p) {
        Card card;
        for (int i = drawingOrder.length - 1; i >= 0; i--) {
            card = drawingCards[i];
            if (card == null) {
                continue;
            }
            if (isPointInBorder(p, getBorder(getCardImageView(card)))) {
                return drawingCards[i];
            }
        }
        return null;
    }

    /**
     * Uses the view's position in its parent, including translation, plus its measured size.
     */
    public Border getBorder(View view) {
        Border border = new Border(0, 0, 0, 0);
        border.left = view.getX();
        border.right = view.getX() + view.getWidth();
        border.top = view.getY();
        border.bottom= view.getY() + view.getHeight();
        return border;
    }

    /**
     * Hook for the suit used by the foundation effect; the base returns the card's own suit.
     */
    protected Card.Suit getCardDisplaySuit(Card card) {
        return card.getSuit();
    }

    protected Drawable getCardFrontImageFromCache(int cardId) {
        return ResourceManager.getInstance().getCardSizeDrawable(
                ResourceManager.Category.CardFront, getCardImageName(cardId));
    }

    protected Drawable getCardImage(int cardId, boolean isCovered) {
        Drawable drawable = null;
        if (isCovered) {
            drawable = getCardBackDrawable();
        } else {
            drawable = getCardFrontImageFromCache(cardId);
        }
        return drawable;
    }

    /**
     * Example: front prefix P and drawable name N give P_card_N.
     */
    protected String getCardImageName(int cardId) {
        String cardFrontPrefix = SettingManager.getInstance().getCustomizationCardFrontPrefix();
        return cardFrontPrefix + "_card_" + Card.getDrawableName(cardId);
    }

    /**
     * Card ids index cardViews directly, so they must lie between 0 and the number of cards minus
     * 1.
     */
    public CardImageView getCardImageView(@NonNull Card card) {
        return cardViews[card.getCardId()];
    }

    public int getCardImageViewChildId(Card card) {
        return cardViews[card.getCardId()].getChildId();
    }

    /**
     * Returns the array itself.
     */
    public CardImageView[] getCardImageViews() {
        return cardViews;
    }

    public AnimatorSet getCurrentStepAnimatorSet() {
        return currentStepAnimatorSet;
    }

    // distance from the card to the next slot of the pile, or -1 if the card is not near it
    public float getDistanceCardToLink(CardPile pile, Card targetCard) {
        // The target slot is the pile's top card, or slot 0 when lastElement gives null. The card
        // is near when its translation lies inside a box twice its width and height centered on
        // that slot, which means within one card size on each axis; the straight-line distance is
        // then returned. Example: a 100 by 140 card 60 px right and 100 px down from the slot is
        // near, at distance about 117.
        Point core = null;
        float distance = -1;
        SlotInfo slot = null;
        float width, height;
        Card topCard = pile.lastElement();
        if (topCard == null) {
            slot = new SlotInfo(pile.getSlotType(), getGameTable().getPileIndex(pile), 0);
        } else {
            slot = new SlotInfo(getGameTable().getCardInfo(topCard));
        }
        Point pos = getSlotCoordinate(slot);
        View view = getCardImageView(targetCard);
        width = view.getWidth();
        height = view.getHeight();
        core = getRelativePosition(view);
        //get distance
        if (isPointNearSlot(core, pos,
                2 * width, 2 * height)) {
            distance = core.distance(pos);
        }

        return distance;
    }

    protected Drawable getFoundationEmptyDrawable() {
        return ResourceManager.getInstance().getCardSizeDrawable(
                ResourceManager.Category.Others,
                R.drawable.gameplay_bg_foundationempty);
    }

    /**
     * Reads the live size of the gameplay layout, which is 0 before layout has run.
     */
    protected float getGamePlayAreaHeight() {
        LinearLayout layout_gamePlay = getMainActivity().findViewById(R.id.mainActivity_layout_gamePlay);
        return layout_gamePlay.getHeight();
    }

    protected float getGamePlayAreaWidth() {
        LinearLayout layout_gamePlay = getMainActivity().findViewById(R.id.mainActivity_layout_gamePlay);
        return layout_gamePlay.getWidth();
    }

    protected GameTable getGameTable() {
        return GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();
    }

    protected ImageView getHintCardImageView(int index) {
        return hintCardViews[index];
    }

    /**
     * Returns the live vector.
     */
    public Vector<Card> getHoldCards() {
        return holdCards;
    }

    /**
     * Cards outside a tableau are held alone. In a tableau, the clicked card and every card above
     * it are held. Each held card's current translation is appended to holdCardPickupPoss in the
     * same order, so that list must be empty beforehand, which holdCard ensures through
     * releaseHoldingCard.
     */
    public Vector<Card> getHoldingCardList(Card clickedCard) {
        Vector<Card> holdingCards = new Vector<Card>();

        CardInfo cardInfo = getGameTable().getCardInfo(clickedCard);
        if (cardInfo.getSlotType() != SlotType.Tableau) {
            holdingCards.add(clickedCard);
            holdCardPickupPoss.add(getRelativePosition(getCardImageView(clickedCard)));
            return holdingCards;
        }
        List<Card> cards = getTableauCards(cardInfo.getPileIndex());
        for (int index = cardInfo.getCardIndex(); index < cards.size(); index++) {
            holdingCards.add(cards.get(index));
            holdCardPickupPoss.add(getRelativePosition(getCardImageView(cards.get(index))));
        }
        return holdingCards;
    }

    protected MainActivity getMainActivity() {
        return GamePlayManager.getInstance().getMainActivity();
    }

    /**
     * Reuses hint view 0 and places it on the pile's next free slot, one past its last card.
     */
    public ImageView getNullPileImageView(int pileIndex, SlotType slotType) {
        ImageView viewHint = getHintCardImageView(0);
        int pileSize = 0;
        pileSize = getGameTable().getPile(slotType, pileIndex).size();

        Point to = drawingDistribution.getSlotCoordinate(
                slotType, pileIndex, pileSize);
        viewHint.setTranslationX(to.x);
        viewHint.setTranslationY(to.y);
        return viewHint;
    }

    /**
     * onAnimationEnd clears currentStepAnimatorSet, rebuilds the drawing order from the table,
     * refreshes gray cards and dispatches the finish event. On cancel, Android also calls
     * onAnimationEnd, so that work still runs while the cancel callback only logs.
     */
    protected Animator.AnimatorListener getOnMoveCardAnimationEndListener() {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("CurrentAnimator", "Start");
                // The shuffle button is refreshed as each move starts.
                GamePlayManager.getInstance().getGamePlayUiController().updateShuffleButtonAlpha();
                EagerEventDispatcher.dispatch(new GamePlayCardMoveStartEvent());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("CurrentAnimator", "End");
                currentStepAnimatorSet = null;
                updateAllDrawingOrder();
                updateUnmovableCardsInGray();
                EagerEventDispatcher.dispatch(new GamePlayCardMoveFinishEvent());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("CurrentAnimator", "Cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    //TODO: need to modify, and make recycle drawable depend on suitName
    protected Drawable getRecycleDrawable() {
        return ResourceManager.
                getInstance().getCardSizeDrawable(ResourceManager.
                        Category.Others, R.drawable.refresh_card);
    }

    /**
     * The first stock indicator serves as the recycle image.
     */
    public ImageView getRecycleImageView() {
        ImageView recycleImageView = stockIndicators[0];
        return recycleImageView;
    }

    /**
     * Translation only, in the tableau's coordinates, because every view is pinned to its top-left
     * corner.
     */
    public Point getRelativePosition(View view) {
        return new Point(view.getTranslationX(), view.getTranslationY());
    }

    //return slot coordinate of the card in the target slot
    public Point getSlotCoordinate(SlotInfo slotInfo) {
        // Waste: only the last three cards fan out. A card at or above size minus 3 goes to fan
        // slot index minus (size minus 3), and older cards stack on slot 0. Example: with five
        // cards, index 4 goes to slot 2 and index 1 to slot 0; with two cards, indexes 0 and 1 go
        // to slots 1 and 2.
        int cardIndex = slotInfo.getCardIndex();
        int tableauOrWasteIndex = slotInfo.getPileIndex();
        SlotType slotType = slotInfo.getSlotType();

        if (slotType == SlotType.Waste) {
            List<Card> cards = getGameTable().getPile(SlotType.Waste, tableauOrWasteIndex);
            if (cardIndex >= cards.size() - 3) {
                return drawingDistribution.getSlotCoordinate(
                        SlotType.Waste, tableauOrWasteIndex, cardIndex - (cards.size() - 3));
            } else {
                return drawingDistribution.getSlotCoordinate(
                        SlotType.Waste, tableauOrWasteIndex, 0);
            }
        } else if (slotType == SlotType.Tableau) {
            // A tableau position depends on how many covered and gray cards sit at or below the
            // index, whether the pile is shortened, and the state counts for the whole pile.
            CardPile pile = getGameTable().getPile(slotType, tableauOrWasteIndex);
            return drawingDistribution.getSlotCoordinate(tableauOrWasteIndex, cardIndex,
                    countCoverCardsInTableau(tableauOrWasteIndex, cardIndex),
                    countGrayCardsInTableau(tableauOrWasteIndex, cardIndex),
                    isCardPileShorten(tableauOrWasteIndex),
                    countPileCardStates(pile)
            );
        } else {
            return drawingDistribution.getSlotCoordinate(slotType, tableauOrWasteIndex, cardIndex);
        }
    }

    public List<Card> getTableauCards(int pile) {
        return getGameTable().getPile(SlotType.Tableau, pile);
    }

    protected Drawable getTableauDrawable() {
        return ResourceManager.getInstance().
                getCardSizeDrawable(ResourceManager.Category.Others,R.drawable.empty_card);
    }

    public void hideAllCards() {
        for (CardImageView view : cardViews) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drops any earlier hold and records the touch point and time for tap detection. It then
     * collects the held cards with their pickup translations and draws them above all others.
     */
    public void holdCard(Card card, float x, float y) {
        releaseHoldingCard();
        EagerEventDispatcher.dispatch(new GamePlayHoldCardEvent());
        holdTouchPickupPos = new Point(x, y);
        holdTouchDownTime = System.currentTimeMillis();
        holdCards = getHoldingCardList(card);
        Vector<Integer> cardChildIds = new Vector<Integer>();
        for (Card holdingCard : holdCards) {
            cardChildIds.add(getCardImageViewChildId(holdingCard));
        }
        moveCardsToFront(cardChildIds);
    }

    /**
     * Removes all old views, so child ids restart at 0 for the cells created afterwards.
     * drawingDistribution must already be assigned.
     */
    public void initLayout() {
        isCardAnimationDisabled = !FeatureAvailabilityHelper.shouldAnimate();
        tableauLayout = GamePlayManager.getInstance().getTableauLayout();
        drawingDistribution.initialize(getGamePlayAreaWidth(),getGamePlayAreaHeight());
        if (tableauLayout.getChildCount() > 0) tableauLayout.removeAllViews();
    }

    /**
     * Compares the event point with the stock indicator's position and size in its parent.
     */
    public boolean isInsideStock(float eventX, float eventY) {

        ImageView stock = stockIndicators[0];

        Border border = getBorder(stock);

        return isPointInBorder(new Point(eventX, eventY), border);
    }

    /**
     * A tap is a release within 25 px of the pickup point on both axes, less than 500 ms after
     * touch down. Without a pickup point, the comparison is made against (0, 0).
     */
    public boolean isTapInsteadOfDrag(float x, float y) {
        float pickX = 0;
        float pickY = 0;
        if (holdTouchPickupPos != null) {
            pickX = holdTouchPickupPos.x;
            pickY = holdTouchPickupPos.y;
        }
        return Math.abs(x - pickX) < 25 && Math.abs(y - pickY) < 25 &&
                System.currentTimeMillis() - holdTouchDownTime < 500;
    }

    public void moveAllCardsToStartPosition() {
        moveAllViewsToStartPosition(getCardImageViews());
    }

    public void moveCardImmed(Card card, Point to) {
        View view = getCardImageView(card);
        view.setTranslationX(to.x);
        view.setTranslationY(to.y);
    }

    /**
     * Restores each held card to its pickup translation. holdCards and holdCardPickupPoss stay
     * aligned by index.
     */
    public void moveCardsBackImmed() {
        for (int i = 0; i < holdCards.size(); i++) {
            moveCardImmed(holdCards.get(i),holdCardPickupPoss.get(i));
        }
    }

    // move the given child ids to the front of the drawing order
    public void moveCardsToFront(List<Integer> cardChildIds) {
        moveCardsToFrontAction(cardChildIds, false);
    }

    /**
     * Writes every drawingOrder id that is not in the list first, in order, then appends the
     * listed ids so those cards draw last. Example: [5, 6, 7, 8] with [6, 7] gives [5, 8, 6, 7].
     * Only the layout gets the result; drawingOrder and drawingCards keep the old order.
     */
    public void moveCardsToFrontAction(List<Integer> cardChildIds, boolean isFromFinishAutoComplete) {
        try {
            int j = 0;
            for (int i = 0; i < drawingOrder.length ; i++) {
                if (!cardChildIds.contains(drawingOrder[i])) {
                   tempDrawingOrder[j++] = drawingOrder[i];
                }
            }
            for (int i : cardChildIds) {
                // From auto-complete, listed ids stop being appended once the array is full.
                if (isFromFinishAutoComplete && j >= tempDrawingOrder.length) {
                    break;
                }
                tempDrawingOrder[j++] = i;
            }
        } catch (Exception ex) {
            // The exception is logged, and the layout is still updated with whatever was written.
            CrashlyticsHelper.logException(ex);
        }

        tableauLayout.updateDrawingOrder(tempDrawingOrder, drawingOrderOthers, hintChildIds);
    }

    public void moveCardsToFrontFromAutoComplete(List<Integer> cardChildIds) {
        moveCardsToFrontAction(cardChildIds, true);
    }

    // move cards with ids
    public void moveCardsToFrontWithCardIds(List<Integer> cardIds) {
        // Converts card ids to view child ids before moving them to the front.
        List<Integer> cardChildIds = new Vector<Integer>();
        for (Integer i : cardIds) {
            cardChildIds.add(getChildIdFromCardId(i));
        }
        moveCardsToFront(cardChildIds);
    }

    /**
     * Uses the same start point as moveViewToStartPosition, for the given cards only.
     */
    protected void moveCardsToStartPosition(List<Card> cards) {
        CardImageView cardImageView;
        for (Card card : cards) {
            cardImageView = getCardImageView(card);
            cardImageView.setTranslationX(getGamePlayAreaWidth() / 2);
            cardImageView.setTranslationY(getGamePlayAreaHeight()
                                                  + drawingDistribution.getCardHeight());
        }
    }

    /**
     * Skips moves of at most 1 px on both axes since the last handled event. Each held card goes
     * to its pickup translation plus the finger's offset from the pickup point, so the chain moves
     * as one. Example: pickup at (200, 300) and an event at (230, 280) shift every held card by
     * (30, -20).
     */
    public void moveHoldingCard(float eventX, float eventY) {
        if (Math.abs(lastHoldX - eventX) > 1 || Math.abs(lastHoldY - eventY) > 1) {
        } else {
            return;
        }

        View view = null;
        float dx = eventX - holdTouchPickupPos.x;
        float dy = eventY - holdTouchPickupPos.y;
        for (int i = 0; i < holdCards.size(); i++) {
            Point pos = holdCardPickupPoss.get(i);
            view = getCardImageView(holdCards.get(i));
            view.setTranslationX(pos.x + dx);
            view.setTranslationY(pos.y + dy);
        }
        lastHoldX = eventX;
        lastHoldY = eventY;
    }

    public void offsetBorder(Border border, float offsetX, float offsetY) {
        border.left += offsetX;
        border.right += offsetX;
        border.top += offsetY;
        border.bottom += offsetY;
    }

    /**
     * Plays the foundation sound once per finished animation, however many foundation moves set
     * the flag.
     */
    public void onFinishCardMoveAnimation() {
        if (movedToFoundation) {
            movedToFoundation = false;
            GamePlayManager.getInstance().getPlaySound().finishMoveCardToFoundation();
        }
    }

    /**
     * Both lists are cleared together to keep them aligned.
     */
    public void releaseHoldingCard() {
        holdCards.clear();
        holdCardPickupPoss.clear();
    }

    public void resetCardPileShorten() {
        for (int i = 0; i < isCardPileShorten.length; i++) {
            isCardPileShorten[i] = false;
        }
    }

    /**
     * Recomputes coordinates for the current area size and moves the indicators. It then snaps
     * every card to its slot at zero duration, without foundation effects, and reapplies the
     * drawing order.
     */
    public void resetDistribute() {
        if (getGameTable() == null) {
            return;
        }
        drawingDistribution.computeCoordinate(getGamePlayAreaWidth(),getGamePlayAreaHeight());
        updateIndicatorCells();
        runAllCardAnimations(false, 0);
        tableauLayout.updateDrawingOrder(drawingOrder,drawingOrderOthers,hintChildIds);
    }

    /**
     * Loads the front image by name from the gray category; setCardImageViewToWhite uses the
     * normal one.
     */
    protected void setCardImageViewToGray(Card card) {
        Drawable drawableGray = ResourceManager.getInstance().getCardSizeDrawable(
                ResourceManager.Category.CardFrontGray, getCardImageName(card.getCardId()));
        getCardImageView(card).setImageDrawable(drawableGray);
    }

    protected void setCardImageViewToWhite(Card card) {
        Drawable drawableWhite = ResourceManager.getInstance().getCardSizeDrawable(
                ResourceManager.Category.CardFront, getCardImageName(card.getCardId()));
        getCardImageView(card).setImageDrawable(drawableWhite);
    }
    /**
     * The index must be a valid tableau index.
     */
    public void setCardPileShorten(int i, boolean shorten) {
        isCardPileShorten[i] = shorten;
    }

    public void setRelativePostition(View view, Point pos) {
        view.setTranslationX(pos.x);
        view.setTranslationY(pos.y);
    }

    /**
     * Computes coordinates and applies the current drawing order without moving any view.
     */
    public void setupDistribute() {
        drawingDistribution.computeCoordinate(getGamePlayAreaWidth(),getGamePlayAreaHeight());
        tableauLayout.updateDrawingOrder(drawingOrder,drawingOrderOthers,hintChildIds);
    }

    public void showAllCards() {
        for (CardImageView view : cardViews) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels only a hint set and leaves a running move animation alone. Canceling fires the hint
     * set's listeners, which animate the cards back.
     */
    public void stopAnimatorHint() {
        if (hintRunning) {
            if (currentStepAnimatorSet != null) {
                currentStepAnimatorSet.cancel();
                currentStepAnimatorSet = null;
            }
        }
    }

    public void stopEffectsInstantlyOnButtonClicked() {
        ShakeEffect.cancelAllShake();
    }

    /**
     * A touch also stops the auto-hint effect, which a button click does not.
     */
    public void stopEffectsInstantlyOnTouchDown() {
        ShakeEffect.cancelAllShake();
        AutoHintEffect.stopEffect();
    }

    /**
     * Picks each image from the view's own covered and gray flags rather than from the table, so
     * each card is redrawn in its current look with fresh resources.
     */
    public void updateAllCardsImageDrawable() {
        for (Card card: getGameTable().getAllCards()) {
            if(card == null) {
                continue;
            }
            CardImageView imageView = getCardImageView(card);
            Drawable desiredDrawable ;
            if(imageView.isCovered() == false) {
                if(imageView.isGrayDraw()) {
                    desiredDrawable = ResourceManager.getInstance().getCardSizeDrawable(
                            ResourceManager.Category.CardFrontGray, getCardImageName(card.getCardId()));
                } else {
                    desiredDrawable = ResourceManager.getInstance().getCardSizeDrawable(
                            ResourceManager.Category.CardFront, getCardImageName(card.getCardId()));
                }
            } else {
                desiredDrawable = getCardBackDrawable();
            }
            imageView.setImageDrawable(desiredDrawable);
        }
    }

    /**
     * Base hook: no card is gray, so the gray counts used for layout are 0.
     */
    protected boolean isCardGaryOut(Card card) {
        return false;
    }

    /**
     * Base hook that does nothing; it is called after every finished move animation.
     */
    protected void updateUnmovableCardsInGray() {

    }

    /**
     * Refills drawingOrder and drawingCards in the table's card iteration order, so a card earlier
     * in that order is drawn below later ones. The order is then pushed to the layout.
     */
    protected void updateAllDrawingOrder() {
        int i = 0;
        for (CardInfo cardInfo : getGameTable().getAllCardIterable()) {
            drawingOrder[i] = getCardImageViewChildId(cardInfo.getCard());
            drawingCards[i] = cardInfo.getCard();
            i++;
        }
        updateTableauDrawingOrder();
    }

    /**
     * Each indicator sits at slot 0 of its pile type, under the first card of that pile.
     */
    public void updateIndicatorCells() {
        GameTable gameTable = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();
        ImageView indicator;
        for (int i = 0; i < gameTable.getNumberOfFoundations(); i++) {
            indicator = foundationIndicators[i];
            Point to = drawingDistribution.getSlotCoordinate(SlotType.Foundation, i, 0);
            indicator.setTranslationX(to.x);
            indicator.setTranslationY(to.y);
        }
        for (int i = 0; i < gameTable.getNumberOfStocks(); i++) {
            indicator = stockIndicators[i];
            Point to = drawingDistribution.getSlotCoordinate(SlotType.Stock, i, 0);
            indicator.setTranslationX(to.x);
            indicator.setTranslationY(to.y);
        }
        for (int i = 0; i < gameTable.getNumberOfWastes(); i++) {
            indicator = wasteIndicators[i];
            Point to = drawingDistribution.getSlotCoordinate(SlotType.Waste, i, 0);
            indicator.setTranslationX(to.x);
            indicator.setTranslationY(to.y);
        }
        for (int i = 0; i < gameTable.getNumberOfTableaus(); i++) {
            indicator = tableauIndicators[i];
            Point to = drawingDistribution.getSlotCoordinate(SlotType.Tableau, i, 0);
            indicator.setTranslationX(to.x);
            indicator.setTranslationY(to.y);
        }
    }

    /**
     * The icon shows only in debuggable builds when the current seed is a winning one.
     */
    public void updateWinningDeckIcon() {
        ImageView winningDeckIcon = getMainActivity().findViewById(R.id.winningDeckIcon);
        if (WinningSeedManager.getInstance().isWinningSeed(GamePlayManager.getInstance().getCurrentGamePlayHandler().getCurrentSeed()) &&
                AppInfo.debuggable()) {
            winningDeckIcon.setVisibility(View.VISIBLE);
        } else {
            winningDeckIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Held cards and their translations at pickup, aligned by index.
     */
    protected Vector<Card> holdCards = new Vector<Card>();
    protected Vector<Point> holdCardPickupPoss = new Vector<Point>();
    /**
     * Touch point and time at pickup, used for drag offsets and tap detection.
     */
    protected Point holdTouchPickupPos = null;
    protected long holdTouchDownTime = 0;
    /**
     * Last drag position applied by moveHoldingCard, used to skip tiny moves.
     */
    private float lastHoldX = 0;
    private float lastHoldY = 0;
    private boolean hintRunning = false;

    /**
     * Works like animatorAllCards(boolean) but also adds finishListener to the set. In auto-play
     * mode the listener never runs.
     */
    public void animatorAllCards(boolean animateCards, Animator.AnimatorListener finishListener) {
        Log.d("CurrentAnimator", "aniAll");
        runCardAnimations(animateCards, getCardAnimationDuration(), finishListener);
    }
    /**
     * A square with side twice length, centered on center. The arguments follow the same order as
     * the width and height overload.
     */
    public Border getBorder(Point center ,float length) {
        return new Border(center.y - length, center.y + length, center.x - length, center.x + length);
    }

    /**
     * A width by height box centered on center.
     */
    public Border getBorder(Point center, float width, float height) {
        return new Border(center.y - height / 2, center.y + height / 2, center.x
                - width / 2, center.x + width / 2);
    }

    /**
     * Supplied by subclasses for Draw steps in animatorHint.
     */
    abstract protected AnimatorSet createDrawHint();

    /**
     * The base returns null, so a NullPile step has no animator unless a subclass provides one.
     */
    protected AnimatorSet createNullPileHint() {
        return null;
    }

    /**
     * The base returns null, so createWasteIndicator sets a null drawable.
     */
    protected Drawable getWasteDrawable() {
        return null;
    }

    /**
     * The base returns false for every pile without reading the isCardPileShorten array.
     */
    protected boolean isCardPileShorten(int tableauIndex) {
        return false;
    }

}
