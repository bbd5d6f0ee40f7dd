package com.alvolor.solitaireandroid.gameplay.klondike;

import android.view.View;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.effect.AutoHintEffect;
import com.alvolor.solitaireandroid.effect.GameFinishAnimator.GameFinishAnimator;
import com.alvolor.solitaireandroid.effect.ShakeEffect;
import com.alvolor.solitaireandroid.events.GamePlayAutoCompleteEvent;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardInfo;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GameCompleteType;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SeedType;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.RecycleStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.core.step.TurnoverStep;
import com.alvolor.solitaireandroid.gameplay.states.CheckInteractType;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.DebugTool;

import java.util.List;
import java.util.Vector;

/**
 * Klondike handler: draw one or three from the stock, recycle the waste when the stock is empty,
 * turn over the card a move exposes, and auto-complete once every tableau card is face up.
 */
public class KlondikeGamePlayHandler extends GamePlayHandler {
    /**
     * The popup shows only when auto-complete goes from unavailable to available.
     */
    private boolean lastCanAutoComplete;

    public KlondikeGamePlayHandler(GamePlayMode mode) {
        super(mode);
    }

    private KlondikeGameTable getKlondikeTable() {
        return (KlondikeGameTable) gameTable;
    }

    @Override
    public String getReviveEnableKey() {
        return "klondikeRevive";
    }

    @Override
    protected int getNumberOfPreMadeGames() {
        return ConfigManager.getInstance().getIntConfig("GameConfig", "tutorialPreMadeDeckKlondike", "value");
    }

    @Override
    public void newGameTable() {
        gameTable = new KlondikeGameTable();
    }

    @Override
    protected void newGameRecorder() {
        gameRecorder = new KlondikeGameRecorder();
    }

    @Override
    public void init() {
        super.init();
        cardsUiController = new KlondikeCardsUiController();
        debugButtonController = new KlondikeDebugButtonController();
        debugButtonController.setupDebugMenu();
    }

    /**
     * A Cheat deal replaces the seed-0 deal with the debug preset.
     */
    @Override
    protected void distributeCards() {
        boolean cheat = seedType == SeedType.Cheat;
        super.distributeCards();
        if (cheat) {
            for (CardPile pile : gameTable.getAllPile()) {
                pile.clear();
            }
            new CheatingDeckMaker(gameTable).distributeCardsCheat(getCheatedDeckNumber());
        }
    }

    @Override
    protected void startGame() {
        super.startGame();
        // No popup at game start, but the Always option may begin auto-complete here.
        updateAutoComplete(false);
    }

    /**
     * A tap on the empty stock recycles the waste.
     */
    @Override
    public void handleTouchDownAction(float x, float y) {
        if (gameTable.isHasGame() && !gameTable.checkCanDrawCard() &&
                gameTable.getPile(SlotType.Waste).size() > 0 &&
                cardsUiController.isInsideStock(x, y)) {
            drawCard();
            return;
        }
        super.handleTouchDownAction(x, y);
    }

    /**
     * Draws drawCount cards (the setting's count when 0), or recycles the waste when the stock is
     * empty. The step records the number of cards actually drawn, which undo puts back.
     */
    @Override
    protected void drawCard(int drawCount) {
        KlondikeGameTable table = getKlondikeTable();
        int count = drawCount > 0 ? drawCount : SettingManager.getInstance().getDrawCardCount();
        if (table.canDrawCard()) {
            int drawn = table.drawCard(count);
            DrawStep step = new DrawStep(drawn);
            onStep(step);
            GamePlayManager.getInstance().getPlaySound().draw();

            cardsUiController.moveCardsToFrontWithCardIds(getDoneStepMovedCardIds(step));
            cardsUiController.animatorAllCards(true);
        } else if (table.getPile(SlotType.Waste).size() > 0) {
            table.recycle();
            onStep(new RecycleStep());
            GamePlayManager.getInstance().getPlaySound().draw();

            cardsUiController.animatorAllCards(true);
        }
    }

    /**
     * Records the move, then turns over the card the move exposed (a TurnoverStep, which one undo
     * reverts together with the move).
     */
    @Override
    protected void moveCard(Card card, SlotType slotType, int pileIndex) {
        CardInfo cardInfo = gameTable.getCardInfo(card);
        CardPile source = gameTable.getPile(cardInfo.getSlotType(), cardInfo.getPileIndex());
        MoveStep step = new MoveStep(card.getCardId(), cardInfo.getSlotType(), cardInfo.getPileIndex(),
                cardInfo.getCardIndex(), slotType, pileIndex);

        gameTable.moveCard(card, gameTable.getPile(slotType, pileIndex));
        onStep(step);

        if (gameTable.checkNeedUncover(source)) {
            gameTable.uncoverLastCard(source);
            onStep(new TurnoverStep(source.lastElement().getCardId()));
        }

        cardsUiController.animatorAllCards(true);
    }

    /**
     * Any face-up tableau card (with the cards on it), or the top card of the waste or of a
     * foundation.
     */
    @Override
    public boolean isCardHoldable(Card card) {
        if (gameTable.isCover(card)) {
            return false;
        }
        CardPile pile = gameTable.getPileByCard(card);
        if (pile == null) {
            return false;
        }
        switch (pile.getSlotType()) {
            case Tableau:
                return true;
            case Waste:
            case Foundation:
                return pile.lastElement() == card;
            default:
                return false;
        }
    }

    @Override
    public boolean isCardMovable(Card card, SlotType slotType, int pileIndex) {
        CardPile pile = gameTable.getPile(slotType, pileIndex);
        if (pile == null) {
            return false;
        }
        return KlondikeRule.canLinkAfter(getKlondikeTable(), pile, card);
    }

    /**
     * Tap to move: a foundation first, then a tableau with cards, then an empty tableau. With no
     * target the held cards snap back and shake.
     */
    @Override
    protected void tryMoveToAnySlots() {
        Card card = cardsUiController.getHoldCards().firstElement();

        for (int i = 0; i < gameTable.getNumberOfFoundations(); i++) {
            if (tryMoveCard(card, SlotType.Foundation, i)) {
                return;
            }
        }
        for (int i = 0; i < gameTable.getNumberOfTableaus(); i++) {
            if (gameTable.getPile(SlotType.Tableau, i).size() > 0 && tryMoveCard(card, SlotType.Tableau, i)) {
                return;
            }
        }
        for (int i = 0; i < gameTable.getNumberOfTableaus(); i++) {
            if (gameTable.getPile(SlotType.Tableau, i).size() == 0 && tryMoveCard(card, SlotType.Tableau, i)) {
                return;
            }
        }

        cardsUiController.moveCardsBackImmed();
        for (int i = 0; i < cardsUiController.getHoldCards().size(); i++) {
            ShakeEffect.shakeX(cardsUiController.getCardImageView(cardsUiController.getHoldCards().get(i)));
        }
    }

    @Override
    public boolean hasGameWon() {
        if (!gameTable.isHasGame()) {
            return false;
        }
        for (CardPile pile : gameTable.getPiles(SlotType.Foundation)) {
            if (pile.size() != gameTable.getNumberOfCardsPerSuit()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canWin() {
        return canAutoComplete();
    }

    @Override
    public boolean canAutoComplete() {
        return gameTable.isHasGame() && !hasGameWon() && KlondikeRule.canAutoComplete(getKlondikeTable());
    }

    @Override
    public void checkAndUpdateAutoComplete() {
        updateAutoComplete(true);
    }

    /**
     * Ask and NoSelect show the popup, Always starts at once. The undo button shows auto-complete
     * whenever it is available.
     */
    private void updateAutoComplete(boolean autoShowPopup) {
        boolean canAutoComplete = canAutoComplete();
        if (canAutoComplete) {
            switch (SettingManager.getInstance().getAutoCompleteOption()) {
                case Ask:
                case NoSelect:
                    if (autoShowPopup && !lastCanAutoComplete) {
                        showAutoCompletePopup();
                    }
                    break;
                case Always:
                    startAutoComplete();
                    break;
            }
        }
        lastCanAutoComplete = canAutoComplete;
        GamePlayManager.getInstance().getGamePlayUiController().switchImageUndoOrAutoComplete(canAutoComplete);
    }

    private void startAutoComplete() {
        if (isAutoCompleting) {
            Log.d("KlondikeAutoComplete", "Auto Complete While Auto Complete");
            return;
        }
        if (!canAutoComplete()) {
            DebugTool.assertion("Auto Complete While Can't Auto Complete");
            return;
        }
        isAutoCompleting = true;
        setGameCompleteType(GameCompleteType.Auto);
        GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().timerStop();
        EagerEventDispatcher.dispatch(new GamePlayAutoCompleteEvent());
    }

    /**
     * One move per call: the lowest card that fits a foundation goes there; with none, a card is
     * drawn (or the waste recycled).
     */
    @Override
    public void autoCompleteNextMove() {
        if (GamePlayManager.getInstance().getMainActivity().hasDestroyed()) {
            return;
        }
        if (hasGameWon()) {
            return;
        }

        Card bestCard = null;
        int bestFoundation = -1;
        List<CardPile> sources = new Vector<>(gameTable.getPiles(SlotType.Tableau));
        sources.addAll(gameTable.getPiles(SlotType.Waste));
        for (CardPile pile : sources) {
            Card card = pile.lastElement();
            if (card == null || (bestCard != null && bestCard.getNumber() <= card.getNumber())) {
                continue;
            }
            for (int i = 0; i < gameTable.getNumberOfFoundations(); i++) {
                if (isCardMovable(card, SlotType.Foundation, i)) {
                    bestCard = card;
                    bestFoundation = i;
                    break;
                }
            }
        }

        if (bestCard != null) {
            moveCard(bestCard, SlotType.Foundation, bestFoundation);
            GamePlayManager.getInstance().getPlaySound().moveCard(SlotType.Foundation);
            cardsUiController.checkMovingToFoundation(bestCard, SlotType.Foundation);
            Vector<Integer> childIds = new Vector<>();
            childIds.add(cardsUiController.getCardImageViewChildId(bestCard));
            cardsUiController.moveCardsToFrontFromAutoComplete(childIds);
        } else {
            drawCard();
        }
    }

    @Override
    public void undoOrAutoComplete() {
        if (canAutoComplete()) {
            startAutoComplete();
            return;
        }
        undo();
    }

    /**
     * Graph hints (feature superHint) first, then the rule-based hints.
     */
    @Override
    public List<Step> getHintSteps() {
        List<Step> hints = getGraphHints();
        if (hints != null && hints.size() > 0) {
            return hints;
        }
        return KlondikeHint.getHints(getKlondikeTable().cloneTable(), SettingManager.getInstance().getDrawCardCount());
    }

    @Override
    public List<Step> getBadHintSteps() {
        return KlondikeHint.getBadHints(getKlondikeTable().cloneTable(), SettingManager.getInstance().getDrawCardCount());
    }

    /**
     * Highlights the cards of the first hint: the moving cards, or the stock top for a draw (the
     * recycle image when the stock is empty).
     */
    @Override
    protected void showAutoHint() {
        if (!isInteractable(CheckInteractType.AutoHint)) return;

        List<Step> steps = KlondikeHint.getHints(getKlondikeTable(), SettingManager.getInstance().getDrawCardCount());
        if (steps.size() == 0) return;

        Step step = steps.get(0);
        List<View> views = new Vector<>();
        if (step.getAction() == Step.Action.Move) {
            for (Card card : gameTable.getTrailingCardListInclusive(((MoveStep) step).getCardId())) {
                views.add(cardsUiController.getCardImageView(card));
            }
        } else {
            Card stockCard = gameTable.getPile(SlotType.Stock).lastElement();
            if (stockCard != null) {
                views.add(cardsUiController.getCardImageView(stockCard));
            } else {
                views.add(cardsUiController.getRecycleImageView());
            }
        }
        AutoHintEffect.playEffect(views, step);
    }

    @Override
    public int getAvailableMoveCount() {
        return KlondikeHint.getHints(getKlondikeTable(), SettingManager.getInstance().getDrawCardCount()).size();
    }

    @Override
    public int getRemainderMoveCount() {
        return -1;
    }

    @Override
    protected List<GameFinishAnimator.GameFinishAnimatorType> getGameFinishAnimatorList() {
        List<GameFinishAnimator.GameFinishAnimatorType> list = new Vector<>();
        list.add(GameFinishAnimator.GameFinishAnimatorType.HeavenFall);
        return list;
    }
}
