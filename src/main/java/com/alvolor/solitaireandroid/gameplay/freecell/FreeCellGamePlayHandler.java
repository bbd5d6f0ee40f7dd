/*
 * Applies the FreeCell rules to the shared gameplay handler. It checks drops and picks a target
 * for a held card, highlights hints, decides when auto-complete is possible and plays
 * auto-complete one move at a time. Every move goes through moveCard. That method records a
 * MoveStep from the card's current position, changes the table, reports the step through onStep
 * and then re-animates all cards. Auto-complete state lives in autoCompleteSteps, which
 * startAutoComplete fills and each autoCompleteNextMove call drains from the front.
 * lastCanAutoComplete carries the result of the previous check so the popup appears only when
 * auto-complete first becomes possible.
 */
package com.alvolor.solitaireandroid.gameplay.freecell;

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
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.states.CheckInteractType;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.DebugTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FreeCellGamePlayHandler extends GamePlayHandler {
    public FreeCellGamePlayHandler(GamePlayMode mode) {
        super(mode);
    }

    /**
     * Queue of foundation MoveSteps built by startAutoComplete and consumed head-first by
     * autoCompleteNextMove. A non-empty queue is what stops startAutoComplete from running twice.
     */
    private List autoCompleteSteps = new Vector<>();

    @Override
    protected void drawCard(int min) {
        //Free Cell not support draw card
    }

    @Override
    protected int getNumberOfPreMadeGames() {
        return ConfigManager.getInstance().getIntConfig("GameConfig", "tutorialPreMadeDeckFreecell", "value");
    }

    /**
     * Tries targets for the first held card in a fixed priority: foundations, then occupied
     * tableaus, then empty tableaus, then free cells (wastes). Only that first card is tested and
     * passed to moveCard. Occupied tableaus are searched before empty ones, so a card goes onto a
     * matching column before an empty column is used.
     */
    @Override
    protected void tryMoveToAnySlots() {
        Card cardFocus = cardsUiController.getHoldCards().firstElement();
        SlotType slotToFocus = SlotType.None;
        int indexToFocus = 0;
        // Set true once a legal pile is found. Every later loop tests it in its condition, so the
        // first legal pile in priority order wins and no other loop overwrites the choice.
        boolean warning = false;
        for (int k = 0; !warning && k < getGameTable().getNumberOfFoundations(); k++) {
            warning = isCardMovable(cardFocus, SlotType.Foundation, k);
            if (warning) {
                slotToFocus = SlotType.Foundation;
                indexToFocus = k;
            }
        }

        for (int k = 0; !warning && k < getGameTable().getNumberOfTableaus(); k++) {
            if (gameTable.getPile(SlotType.Tableau, k).size() == 0) {
                continue;
            }
            warning = isCardMovable(cardFocus, SlotType.Tableau, k);
            if (warning) {
                slotToFocus = SlotType.Tableau;
                indexToFocus = k;
            }
        }

        for (int k = 0; !warning && k < getGameTable().getNumberOfTableaus(); k++) {
            if (gameTable.getPile(SlotType.Tableau, k).size() > 0) {
                continue;
            }
            warning = isCardMovable(cardFocus, SlotType.Tableau, k);
            if (warning) {
                slotToFocus = SlotType.Tableau;
                indexToFocus = k;
            }
        }

        for (int k = 0; !warning && k < getGameTable().getNumberOfWastes(); k++) {
            warning = isCardMovable(cardFocus, SlotType.Waste, k);
            if (warning) {
                slotToFocus = SlotType.Waste;
                indexToFocus = k;
            }
        }

        if (warning) {
            moveCard(cardFocus, slotToFocus, indexToFocus);
            GamePlayManager.getInstance().getPlaySound().moveCard(slotToFocus);
        } else {
            // No pile accepts the card, so the held cards snap straight back and each one shakes
            // horizontally.
            cardsUiController.moveCardsBackImmed();
            for (int k = 0; k < cardsUiController.getHoldCards().size(); k++) {
                ShakeEffect.shakeX(cardsUiController.getCardImageView(cardsUiController.getHoldCards().get(k)));
            }
        }
    }

    @Override
    public int getAvailableMoveCount() {
        // Counts the hints against the live table, while getHintSteps and getBadHintSteps pass a
        // clone.
        List<Step> hintList = FreeCellHint.getHints((FreeCellGameTable) gameTable);
        return hintList.size();
    }

    @Override
    public List<Step> getHintSteps() {
        return FreeCellHint.getHints((FreeCellGameTable) gameTable.cloneTable());
    }

    @Override
    public List<Step> getBadHintSteps() {
        return FreeCellHint.getHints((FreeCellGameTable) gameTable.cloneTable());
    }

    @Override
    protected void showAutoHint() {
        // The do/while(false) lets each failed check break out early. Only the first hint is
        // shown.
        do {
            if (!isInteractable(CheckInteractType.AutoHint)) {
                break;
            }
            List<Step> stepList = FreeCellHint.getHints((FreeCellGameTable) gameTable);
            if (stepList.size() <= 0) {
                break;
            }
            Vector<View> imageViewToFocus = new Vector<>();
            if (stepList.get(0).getAction() == Step.Action.Move) {
                MoveStep moveStep = (MoveStep) stepList.get(0);
                int cardId = moveStep.getCardId();
                // For a Move hint, the moved card and every card returned after it from its pile
                // are highlighted together.
                List<Card> cardList = gameTable.getTrailingCardListInclusive(cardId);
                for (Card card : cardList) {
                    imageViewToFocus.add(cardsUiController.getCardImageView(card));
                }
            } else if (stepList.get(0).getAction() == Step.Action.NullPile) {
                // For a NullPile hint, the first empty free cell is highlighted. Only if no free
                // cell is empty does the search fall through to the first empty tableau.
                boolean found = false;
                for (int k = 0; k < gameTable.getNumberOfWastes(); k++) {
                    if (gameTable.getPile(SlotType.Waste, k).size() == 0) {
                        imageViewToFocus.add(cardsUiController.getNullPileImageView(k, SlotType.Waste));
                        found = true;
                        break;
                    }
                }
                for (int k = 0; !found && k < gameTable.getNumberOfTableaus(); k++) {
                    if (gameTable.getPile(SlotType.Tableau, k).size() == 0) {
                        imageViewToFocus.add(cardsUiController.getNullPileImageView(k, SlotType.Tableau));
                        break;
                    }
                }
            }
            AutoHintEffect.playEffect(imageViewToFocus, stepList.get(0));
        } while (false);
    }

    @Override
    public boolean isCardHoldable(Card card) {
        return FreeCellRule.isCardMovable(gameTable, card);
    }

    @Override
    public void autoCompleteNextMove() {
        // Stops once the activity is destroyed, so queued steps are not played against a dead UI.
        if (GamePlayManager.getInstance().getMainActivity().hasDestroyed()) {
            return;
        }
        if (autoCompleteSteps.size() == 0) {
            return;
        }
        MoveStep moveStep = (MoveStep) autoCompleteSteps.get(0);
        Card cardToMove = gameTable.getCardByCardId(moveStep.getCardId());
        moveCard(cardToMove, moveStep.getSlotTypeTo(), moveStep.getPileIndexTo());
        Vector<Integer> childIndexList = new Vector<>();
        // The moved card's view index is passed along so its view is raised to the front after the
        // move.
        childIndexList.add(cardsUiController.getCardImageViewChildId(cardToMove));
        cardsUiController.moveCardsToFrontFromAutoComplete(childIndexList);
        // The step is removed only after the move, so a call on an empty queue does nothing.
        autoCompleteSteps.remove(moveStep);
    }

    @Override
    public void init() {
        // The FreeCell UI and debug controllers are created after super.init. The debug menu is
        // set up only once its controller exists.
        super.init();
        cardsUiController = new FreeCellCardUiController();
        debugButtonController = new FreeCellDebugButtonController();
        debugButtonController.setupDebugMenu();
    }

    @Override
    protected void newGameRecorder() {
        gameRecorder = new FreeCellGameRecorder();
    }

    @Override
    public void newGameTable() {
        gameTable = new FreeCellGameTable();
    }

    @Override
    public void checkAndUpdateAutoComplete() {
        updateAutoComplete(true);
    }

    /**
     * Result of the previous canAutoComplete check, kept by updateAutoComplete.
     */
    boolean lastCanAutoComplete;

    /**
     * Under Ask or NoSelect, the popup shows only when autoShowPopup is true and the previous
     * check was false. For example, a false-then-true sequence shows it once, and the next true
     * check shows nothing. Under Always, auto-complete starts at once, whatever autoShowPopup is.
     * The stored state and the undo/auto-complete button are refreshed on every call.
     */
    private void updateAutoComplete(boolean autoShowPopup) {
        SettingManager.AutoCompleteOption autoCompleteOption = SettingManager.getInstance().getAutoCompleteOption();
        if (canAutoComplete()) {
            switch (autoCompleteOption) {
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
        lastCanAutoComplete = canAutoComplete();
        GamePlayManager.getInstance().getGamePlayUiController().switchImageUndoOrAutoComplete(canAutoComplete());
    }

    @Override
    public boolean hasGameWon() {
        // A table with no game dealt never counts as won.
        if (!gameTable.isHasGame()) {
            return false;
        }
        boolean allAce = FreeCellRule.checkGameWin(gameTable);
        return allAce;
    }

    @Override
    public boolean canWin() {
        // Treats any state that auto-complete can finish as winnable.
        return canAutoComplete();
    }

    @Override
    public boolean canAutoComplete() {
        // Returns false with no game dealt. Otherwise it needs FreeCellRule.isCardInChain to hold
        // for the firstElement card of every non-empty tableau. Empty tableaus are skipped, and
        // free-cell contents are not checked here.
        do {
            if (!getGameTable().isHasGame())
                return false;
            List<CardPile> piles = gameTable.getPiles(SlotType.Tableau);
            for (int k = 0; k < piles.size(); k++) {
                Card card = piles.get(k).firstElement();
                if (card == null) {
                    continue;
                }
                if (!FreeCellRule.isCardInChain(gameTable, card)) {
                        return false;
                }
            }
        } while (false);
        return true;
    }

    @Override
    protected void startGame() {
        super.startGame();
        // Passes false so a freshly started game shows no popup. The button state and
        // lastCanAutoComplete are still set, and the Always option still starts auto-complete.
        updateAutoComplete(false);
    }

    private void startAutoComplete() {
        // Refuses to start while steps are still queued or when the table can't be auto-completed.
        do {
            if (autoCompleteSteps.size() > 0) {
                Log.d("FreeCellAutoComplete", "Auto Complete While Auto Complete");
                break;
            }
            if (!canAutoComplete()) {
                DebugTool.assertion("Auto Complete While Can't Auto Complete");
                break;
            }
            // Marks the game as auto-completed and stops the recorder timer before the queue is
            // filled. The event is dispatched only after the steps exist.
            isAutoCompleting = true;
            setGameCompleteType(GameCompleteType.Auto);
            GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().timerStop();
            autoCompleteSteps = buildAutoCompleteSteps();
            EagerEventDispatcher.dispatch(new GamePlayAutoCompleteEvent());
        } while (false);

    }

    /**
     * Sorts every card by rank ascending, so lower cards of each suit come first; Collections.sort
     * is stable, so equal ranks keep table order. Each card not already on a foundation gets a
     * MoveStep to its suit's foundation. For example, if foundation 0 shows hearts and the rest
     * are empty, the first spade reserves foundation 1, and the first diamond then skips 0 and 1.
     */
    private List buildAutoCompleteSteps() {
        List<Step> steps = new Vector<>();
        List<Card> cardList = gameTable.getAllCards();
        Collections.sort(cardList, (o1, o2) -> Integer.compare(o1.getNumber(), o2.getNumber()));
        HashMap<Card.Suit, CardPile> suitPileMap = new HashMap<>();
        List<CardPile> foundations = gameTable.getPiles(SlotType.Foundation);
        for (Card card : cardList) {
            if (gameTable.getPileByCard(card).getSlotType() == SlotType.Foundation) {
                continue;
            }
            CardPile slotPileToMove = null;
            if (!suitPileMap.containsKey(card.getSuit())) {
                // The first foundation that holds or is reserved for this suit, or is still free
                for (CardPile foundation : foundations) {
                    if ((foundation.lastElement() != null && foundation.lastElement().getSuit() != card.getSuit()) || (foundation.getPendingSuit() != null && foundation.getPendingSuit() != card.getSuit())) {
                        continue;
                    }
                    // Reserving the suit stops a later suit from choosing the same empty
                    // foundation before any card has actually moved there.
                    foundation.setPendingSuit(card.getSuit());
                    slotPileToMove = foundation;
                    break;
                }
                // Cached per suit, so the foundation search runs once for each suit and all its
                // cards share one target.
                suitPileMap.put(card.getSuit(), slotPileToMove);
            } else {
                slotPileToMove = suitPileMap.get(card.getSuit());

            }
            steps.add(new MoveStep(card.getCardId(), SlotType.Foundation, gameTable.getPileIndex(slotPileToMove)));
        }
        return steps;
    }

    @Override
    protected void moveCard(Card card, SlotType slotTypeTo, int pileIndexTo) {
        // The origin is read before gameTable.moveCard changes it. undoMove later returns the card
        // to this recorded origin pile.
        CardInfo cardInfo = getGameTable().getCardInfo(card);
        MoveStep moveStep = new MoveStep(card.getCardId(), cardInfo.getSlotType(), cardInfo.getPileIndex(), cardInfo.getCardIndex(), slotTypeTo, pileIndexTo);
        CardPile slotPileTo = gameTable.getPile(slotTypeTo, pileIndexTo);
        gameTable.moveCard(card, slotPileTo);
        onStep(moveStep);
        cardsUiController.animatorAllCards(true);
    }

    @Override
    public void undoOrAutoComplete() {
        // One button serves both actions: auto-complete whenever it is possible, otherwise undo.
        if (canAutoComplete()) {
            startAutoComplete();
            return;
        }
        undo();
    }

    @Override
    public int getRemainderMoveCount() {
        // Returns -1 rather than a count.
        return -1;
    }

    @Override
    public boolean isCardMovable(Card card, SlotType slotTypeTo, int pileIndexTo) {
        // Legality is decided only by FreeCellRule.checkCanLink against the target pile.
        CardPile slotPileTo = gameTable.getPile(slotTypeTo, pileIndexTo);
        return FreeCellRule.checkCanLink(gameTable, card, slotPileTo);
    }

    @Override
    public String getReviveEnableKey() {
        return "freeCellRevive";
    }

    @Override
    protected List<GameFinishAnimator.GameFinishAnimatorType> getGameFinishAnimatorList() {
        // HeavenFall is the only finish animation for this mode.
        List<GameFinishAnimator.GameFinishAnimatorType> gameFinishAnimatorList = new Vector<>();
        gameFinishAnimatorList.add(GameFinishAnimator.GameFinishAnimatorType.HeavenFall);
        return gameFinishAnimatorList;
    }
}
