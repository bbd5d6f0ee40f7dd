package com.alvolor.solitaireandroid.gameplay.klondike;

import android.animation.AnimatorSet;
import android.util.Pair;
import android.widget.ImageView;

import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardsUiController;
import com.alvolor.solitaireandroid.gameplay.core.DrawingDistribution;
import com.alvolor.solitaireandroid.gameplay.core.Point;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.tools.AnimatorTool;

import java.util.List;
import java.util.Vector;

/**
 * Klondike card rendering on the base layout: the draw hint and the shuffle (revive) deal.
 */
public class KlondikeCardsUiController extends CardsUiController {

    public KlondikeCardsUiController() {
        drawingDistribution = new DrawingDistribution();
    }

    /**
     * The shuffled cards are turned face down and dealt again from the start position; cards on
     * the foundations stay where they are.
     */
    @Override
    public void animatorRevive(Pair<List<Card>, List<Card>> distributeCardSequence) {
        coverAllCardImageRevive();
        moveCardsToStartPosition(withoutFoundationCards(distributeCardSequence.first));
        moveCardsToStartPosition(withoutFoundationCards(distributeCardSequence.second));
        animatorCardsWithSequence(distributeCardSequence);

        // The 1 ms empty animation keeps the set running even when no card moves.
        currentStepAnimatorSet.play(AnimatorTool.createEmptyAnimation(1L));
        currentStepAnimatorSet.start();
        currentStepAnimatorSet.addListener(getOnMoveCardAnimationEndListener());
    }

    private List<Card> withoutFoundationCards(List<Card> cards) {
        List<Card> result = new Vector<>();
        for (Card card : cards) {
            if (getGameTable().getSlotTypeByCard(card) != SlotType.Foundation) {
                result.add(card);
            }
        }
        return result;
    }

    /**
     * Face-down hint cards fly from the stock to the waste, one per card of the draw.
     */
    @Override
    protected AnimatorSet createDrawHint() {
        AnimatorSet animatorSet = new AnimatorSet();
        int stockSize = getGameTable().getPile(SlotType.Stock).size();
        int drawCount = Math.max(1, Math.min(SettingManager.getInstance().getDrawCardCount(), stockSize));
        Point from = drawingDistribution.getSlotCoordinate(SlotType.Stock, 0, 0);
        for (int i = 0; i < drawCount; i++) {
            Point to = drawingDistribution.getSlotCoordinate(SlotType.Waste, 0, 3 - drawCount + i);
            ImageView imageView = getHintCardImageView(i);
            animatorSet.play(createHintCardMoveAnimation(from, to, imageView, 0, true));
        }
        return animatorSet;
    }
}
