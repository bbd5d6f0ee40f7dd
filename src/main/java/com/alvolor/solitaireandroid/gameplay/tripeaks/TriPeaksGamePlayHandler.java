/*
 * Wires TriPeaks into the shared game flow: it creates the TriPeaks table, recorder, card UI
 * controller and debug menu. It answers rule questions through TriPeaksRule and hint questions
 * through TriPeaksHint. A released drag ends in tryMoveToAnySlots, which allows only a link onto
 * waste pile 0 and then runs moveCard; a stock tap runs drawCard. Both build a Step, pass it to
 * onStep, then re-animate all cards. Auto-complete is switched off, and undoOrAutoComplete always
 * undoes.
 */
package com.alvolor.solitaireandroid.gameplay.tripeaks;

import android.view.View;

import com.alvolor.solitaireandroid.effect.AutoHintEffect;
import com.alvolor.solitaireandroid.effect.GameFinishAnimator.GameFinishAnimator;
import com.alvolor.solitaireandroid.effect.ShakeEffect;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardInfo;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.states.CheckInteractType;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.List;
import java.util.Vector;

public class TriPeaksGamePlayHandler extends GamePlayHandler {

    public TriPeaksGamePlayHandler(GamePlayMode gamePlayMode) {
        super(gamePlayMode);
    }

    @Override
    public void newGameTable() {
        gameTable = new TriPeaksGameTable();
    }

    @Override
    protected void newGameRecorder() {
        gameRecorder = new TriPeaksGameRecorder();
    }

    @Override
    public void init() {
        // cardsUiController is created only here, after super.init, so moveCard, drawCard and the
        // hint code depend on init having run.
        super.init();
        cardsUiController = new TriPeaksCardUiController();
        debugButtonController = new TriPeaksDebugButtonController();
        debugButtonController.setupDebugMenu();
    }

    @Override
    protected void moveCard(Card card, SlotType slotType, int pileIndex) {
        CardInfo cardInfo = gameTable.getCardInfo(card);
        // The step captures the card's source slot, pile and index before gameTable.moveCard
        // relocates it.
        MoveStep step = new MoveStep(card.getCardId(), cardInfo.getSlotType(), cardInfo.getPileIndex(), cardInfo.getCardIndex(), slotType, pileIndex);

        CardPile toPile = gameTable.getPile(slotType, pileIndex);
        gameTable.moveCard(card, toPile);

        // The step is passed to onStep after the table has changed and before the cards animate to
        // their new places.
        onStep(step);

        cardsUiController.animatorAllCards(false);
    }

    @Override
    protected List<GameFinishAnimator.GameFinishAnimatorType> getGameFinishAnimatorList() {
        List<GameFinishAnimator.GameFinishAnimatorType> list = new Vector<>();
        list.add(GameFinishAnimator.GameFinishAnimatorType.VolcanicEruptions);
        return list;
    }

    @Override
    public boolean hasGameWon() {
        // A win also needs an active game; canWin below applies only the rule check.
        return gameTable.isHasGame() && TriPeaksRule.checkGameWin(gameTable);
    }

    @Override
    public boolean isCardHoldable(Card card) {
        return TriPeaksRule.isCardMovable(gameTable, card);
    }

    @Override
    public boolean isCardMovable(Card card, SlotType slotType, int pileIndex) {
        // The only legal target is waste pile 0, and only when TriPeaksRule says the card links
        // with it.
        return (slotType == SlotType.Waste && pileIndex == 0 && TriPeaksRule.checkCanLink(gameTable, card));
    }

    @Override
    protected void tryMoveToAnySlots() {
        // Only the first held card is tried. It is looked up again by id so the rule checks run on
        // the table's own card object.
        Card card = cardsUiController.getHoldCards().firstElement();
        if (card != null) {
            Card cardP = gameTable.getCardByCardId(card.getCardId());
            if (isCardMovable(cardP, SlotType.Waste, 0)) {
                moveCard(cardP, SlotType.Waste, 0);
                GamePlayManager.getInstance().getPlaySound().moveCard(SlotType.Waste);
            } else {
                // A rejected card snaps back at once, and every held card shakes.
                cardsUiController.moveCardsBackImmed();
                for (int i = 0; i < cardsUiController.getHoldCards().size(); ++i) {
                    ShakeEffect.shakeX(cardsUiController.getCardImageView(cardsUiController.getHoldCards().get(i)));
                }
            }
        }
    }

    @Override
    protected void drawCard(int uiPileIndex) {
        if (gameTable.checkCanDrawCard()) {
            // The top stock card is set uncovered before gameTable.drawCard moves it; DrawStep(1)
            // records one drawn card.
            Card card = gameTable.getPile(SlotType.Stock).lastElement();
            gameTable.setCover(card, false);
            gameTable.drawCard();

            DrawStep step = new DrawStep(1);
            onStep(step);

            GamePlayManager.getInstance().getPlaySound().draw();

            // The drawn card is raised above the others before the animation starts.
            cardsUiController.moveCardsToFront(getDoneStepMovedCardIds(step));
            cardsUiController.animatorAllCards(false);
        }
    }

    @Override
    public List<Step> getHintSteps() {
        // Shown hints are computed on a clone of the table. The bad-hint list makes the same call,
        // while getAvailableMoveCount and showAutoHint pass the live table.
        return TriPeaksHint.getHints((TriPeaksGameTable) gameTable.cloneTable());
    }

    @Override
    public List<Step> getBadHintSteps() {
        return TriPeaksHint.getHints((TriPeaksGameTable) gameTable.cloneTable());
    }

    @Override
    public int getAvailableMoveCount() {
        return TriPeaksHint.getHints((TriPeaksGameTable) gameTable).size();
    }

    @Override
    protected void showAutoHint() {
        if (isInteractable(CheckInteractType.AutoHint)) {
            List<Step> hints = TriPeaksHint.getHints((TriPeaksGameTable) gameTable);

            if (hints.size() > 0) {
                List<View> views = new Vector<>();

                // Only the first hint is played: a move highlights the card to move, and any other
                // action highlights the top stock card.
                if (hints.get(0).getAction() == Step.Action.Move) {
                    int moveCardId = ((MoveStep) hints.get(0)).getCardId();
                    Card card = gameTable.getCardByCardId(moveCardId);
                    views.add(cardsUiController.getCardImageView(card));
                } else {
                    Card card = gameTable.getPile(SlotType.Stock).lastElement();
                    views.add(cardsUiController.getCardImageView(card));
                }
                AutoHintEffect.playEffect(views, hints.get(0));
            }

        }
    }

    @Override
    public String getReviveEnableKey() {
        return "triPeakRevive";
    }

    @Override
    protected int getNumberOfPreMadeGames() {
        return ConfigManager.getInstance().getIntConfig("GameConfig", "tutorialPreMadeDeckTripeak", "value");
    }

    @Override
    public void undoOrAutoComplete() {
        // TriPeaks has no auto-complete: the check is empty, canAutoComplete is false and the
        // remaining move count is -1.
        undo();
    }

    @Override
    public void checkAndUpdateAutoComplete(){

    }

    @Override
    public boolean canAutoComplete(){
        return false;
    }

    @Override
    public int getRemainderMoveCount(){
        return -1;
    }

    @Override
    public boolean canWin() {
        return TriPeaksRule.checkGameWin(gameTable);
    }

}
