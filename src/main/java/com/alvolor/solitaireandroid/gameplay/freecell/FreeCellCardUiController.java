/*
 * FreeCell's card view controller. It places cards with FreeCellDrawingDistribution, grays tableau
 * cards that FreeCellRule reports as unmovable, and animates empty waste and tableau piles as
 * hints. The gray check runs both when a card face is loaded from cache and when all tableau cards
 * are refreshed, and both use the same conditions.
 */
package com.alvolor.solitaireandroid.gameplay.freecell;

import android.animation.AnimatorSet;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.widget.ImageView;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.CardsUiController;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.tools.AnimatorTool;

import java.util.List;

public class FreeCellCardUiController extends CardsUiController {

    @Override
    public void animatorRevive(Pair<List<Card>, List<Card>> result) {
        // The 1 ms empty animation keeps the set non-empty even if the sequence adds nothing; the
        // move-end listener is attached after start.
        animatorCardsWithSequence(result);
        currentStepAnimatorSet.play(AnimatorTool.createEmptyAnimation(1L));
        currentStepAnimatorSet.start();
        currentStepAnimatorSet.addListener(getOnMoveCardAnimationEndListener());
    }

    @Override
    protected Drawable getCardFrontImageFromCache(int cardId) {
        Card card = getGameTable().getCardByCardId(cardId);
        // Gray only for a tableau card where isCover is false and FreeCellRule reports it
        // unmovable; a card in any other slot always gets the normal face.
        if (!getGameTable().isCover(card) && !FreeCellRule.isCardMovable(getGameTable(), card) && getGameTable().getSlotTypeByCard(card) == SlotType.Tableau) {
            return ResourceManager.getInstance().getCardSizeDrawable(ResourceManager.Category.CardFrontGray, getCardImageName(cardId));
        }
        return ResourceManager.getInstance().getCardSizeDrawable(ResourceManager.Category.CardFront, getCardImageName(cardId));
    }

    @Override
    protected void updateUnmovableCardsInGray() {
        for (CardPile pile : getGameTable().getPiles(SlotType.Tableau)) {
            for (Card card : pile) {
                // Cards where isCover is true stay white even when unmovable.
                if (!FreeCellRule.isCardMovable(getGameTable(), card) && !getGameTable().isCover(card)) {
                    setCardImageViewToGray(card);
                } else {
                    setCardImageViewToWhite(card);
                }
            }
        }
    }

    public FreeCellCardUiController() {
        this.drawingDistribution = new FreeCellDrawingDistribution();
    }

    @Override
    protected Drawable getWasteDrawable() {
        return ResourceManager.getInstance().getCardSizeDrawable(ResourceManager.Category.Others, R.drawable.empty_card);
    }

    @Override
    protected AnimatorSet createDrawHint() {
        // Returns null, so this game builds no draw hint animation.
        return null;
    }

    @Override
    protected AnimatorSet createNullPileHint() {
        // Each empty pile gets its own animation, and all of them play together in one set.
        // Tableau pile i uses hint image view i + 4, so tableau 0 uses view 4 while waste i uses
        // view i.
        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < getGameTable().getNumberOfWastes(); ++i) {
            if (getGameTable().getPile(SlotType.Waste, i).size() == 0) {
                ImageView imageView = getHintCardImageView(i);
                animatorSet.play(createNullPileAnimation(drawingDistribution.getSlotCoordinate(SlotType.Waste, i, 0), imageView));
            }
        }
        for (int i = 0; i < getGameTable().getNumberOfTableaus(); ++i) {
            if (getGameTable().getPile(SlotType.Tableau, i).size() == 0) {
                ImageView imageView = getHintCardImageView(i + 4);
                animatorSet.play(createNullPileAnimation(drawingDistribution.getSlotCoordinate(SlotType.Tableau, i, 0), imageView));
            }
        }
        return animatorSet;
    }

}
