package com.alvolor.solitaireandroid.gameplay.spider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.alvolor.solitaireandroid.effect.CollectPileAnimation;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.CardsUiController;
import com.alvolor.solitaireandroid.gameplay.core.Point;
import com.alvolor.solitaireandroid.gameplay.core.SlotInfo;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.tools.AnimatorTool;

import java.util.List;
import java.util.Vector;

/**
 * Spider card rendering: suit collect animation, gray fronts for face-up cards that cannot move,
 * shortened piles, and the draw and empty-pile hints.
 */
public class SpiderCardsUiController extends CardsUiController {
    /**
     * Collect animations still running; hasGameWon waits until it is 0.
     */
    private int collectAnimationCount = 0;

    public SpiderCardsUiController() {
        this.drawingDistribution = new SpiderDrawingDistribution();
    }

    /**
     * Flies the 13 collected cards to the foundation. When it ends, the card exposed on
     * turnOverPile (if any) is turned face up and every card is laid out again.
     */
    public void playCollectAnimation(List<Card> cards, int foundationIndex, CardPile turnOverPile, int resetPileIndex) {
        final CollectPileAnimation collectPileAnimation = new CollectPileAnimation(cards, foundationIndex, turnOverPile, resetPileIndex);

        List<View> cardViews = new Vector<>();
        List<Integer> childIds = new Vector<>();
        for (Card card : cards) {
            cardViews.add(getCardImageView(card));
            childIds.add(getCardImageViewChildId(card));
        }
        moveCardsToFront(childIds);

        Point endPoint = drawingDistribution.getSlotCoordinate(SlotType.Foundation, foundationIndex, 0);
        collectPileAnimation.init(cardViews, new float[]{endPoint.x, endPoint.y});

        collectAnimationCount++;
        collectPileAnimation.getCollectAnimation().addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                collectAnimationCount--;
                CardPile pile = collectPileAnimation.getTurnOverPile();
                if (pile != null && getGameTable().checkNeedUncover(pile)) {
                    getGameTable().uncoverLastCard(pile);
                }
                animatorAllCards(true);
            }
        });
        collectPileAnimation.getCollectAnimation().start();
    }

    public boolean isCollectAnimationPlaying() {
        return collectAnimationCount > 0;
    }

    @Override
    public void animatorRevive(Pair<List<Card>, List<Card>> distributeCardSequence) {
        animatorCardsWithSequence(distributeCardSequence);
        // The 1 ms empty animation keeps the set non-empty even when no card moves.
        currentStepAnimatorSet.play(AnimatorTool.createEmptyAnimation(1L));
        currentStepAnimatorSet.start();
        currentStepAnimatorSet.addListener(getOnMoveCardAnimationEndListener());
    }

    /**
     * One face-down hint card flies from the stock to the next slot of each tableau.
     */
    @Override
    protected AnimatorSet createDrawHint() {
        AnimatorSet animatorSet = new AnimatorSet();
        Point from = drawingDistribution.getSlotCoordinate(SlotType.Stock, 0, 0);
        for (int i = 0; i < getGameTable().getNumberOfTableaus(); ++i) {
            int pileSize = getGameTable().getPile(SlotType.Tableau, i).size();
            Point to = getSlotCoordinate(new SlotInfo(SlotType.Tableau, i, pileSize));
            ImageView imageView = getHintCardImageView(i);
            animatorSet.play(createHintCardMoveAnimation(from, to, imageView, 0, true));
        }
        return animatorSet;
    }

    /**
     * Blinks a hint card on every empty tableau.
     */
    @Override
    protected AnimatorSet createNullPileHint() {
        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < getGameTable().getNumberOfTableaus(); ++i) {
            if (getGameTable().getPile(SlotType.Tableau, i).size() == 0) {
                ImageView imageView = getHintCardImageView(i);
                animatorSet.play(createNullPileAnimation(drawingDistribution.getSlotCoordinate(SlotType.Tableau, i, 0), imageView));
            }
        }
        return animatorSet;
    }

    /**
     * Faces follow the table's suit count, so a one-suit game shows only spades.
     */
    @Override
    protected String getCardImageName(int cardId) {
        int maxSuit = ((SpiderGameTable) getGameTable()).getTableSuit().getValue();
        return SettingManager.getInstance().getCustomizationCardFrontPrefix() + "_card_" + Card.getDrawableName(cardId, maxSuit);
    }

    @Override
    protected Drawable getCardFrontImageFromCache(int cardId) {
        Card card = getGameTable().getCardByCardId(cardId);
        if (isCardGaryOut(card)) {
            return ResourceManager.getInstance().getCardSizeDrawable(ResourceManager.Category.CardFrontGray, getCardImageName(cardId));
        }
        return ResourceManager.getInstance().getCardSizeDrawable(ResourceManager.Category.CardFront, getCardImageName(cardId));
    }

    /**
     * A face-up tableau card that cannot be picked up is drawn gray.
     */
    @Override
    protected boolean isCardGaryOut(Card card) {
        return !getGameTable().isCover(card)
                && getGameTable().getSlotTypeByCard(card) == SlotType.Tableau
                && !SpiderRule.isCardMovable(getGameTable(), card);
    }

    @Override
    protected void updateUnmovableCardsInGray() {
        for (CardPile pile : getGameTable().getPiles(SlotType.Tableau)) {
            for (Card card : pile) {
                if (getGameTable().isCover(card)) {
                    continue;
                }
                if (isCardGaryOut(card)) {
                    setCardImageViewToGray(card);
                } else {
                    setCardImageViewToWhite(card);
                }
            }
        }
    }

    @Override
    protected boolean isCardPileShorten(int tableauIndex) {
        return isCardPileShorten[tableauIndex];
    }
}
