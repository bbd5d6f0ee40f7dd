/*
 * Runs a game of Spider: it creates the Spider table and recorder and answers rule questions
 * through SpiderRule. It turns player actions (a released drag, a tap that places the held cards,
 * a stock draw) into changes on the shared gameTable. Each change is applied to the table first
 * and recorded through onStep. Follow-up work then runs in a fixed order: turn over the newly
 * exposed card, reset the display length of affected piles, animate, and collect any tableau that
 * now ends in a full suit into a foundation. Hints come from SpiderHint, on the live table or on a
 * clone, and only the first one is shown to the player.
 */
package com.alvolor.solitaireandroid.gameplay.spider;

import android.util.Pair;
import android.view.View;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.effect.AutoHintEffect;
import com.alvolor.solitaireandroid.effect.GameFinishAnimator.GameFinishAnimator;
import com.alvolor.solitaireandroid.effect.ShakeEffect;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardInfo;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SlotInfo;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.CollectStep;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.core.step.TurnoverStep;
import com.alvolor.solitaireandroid.gameplay.states.CheckInteractType;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class SpiderGamePlayHandler extends GamePlayHandler {
    public SpiderGamePlayHandler(GamePlayMode gamePlayMode) {
        super(gamePlayMode);
    }

    @Override
    public void newGameTable() {
        this.gameTable = new SpiderGameTable();
    }

    @Override
    protected void newGameRecorder() {
        this.gameRecorder = new SpiderGameRecorder();
    }

    @Override
    protected int getNumberOfPreMadeGames() {
        // The count of pre-made tutorial decks is read from the "GameConfig" section each time
        // this is called, so a config update takes effect without a restart.
        return ConfigManager.getInstance().getIntConfig("GameConfig", "tutorialPreMadeDeckSpider", "value");
    }

    @Override
    public String getReviveEnableKey() {
        return "spiderRevive";
    }

    @Override
    public void init() {
        // The base init runs first; the Spider UI controller and debug controller are created
        // after it. Later code casts cardsUiController to SpiderCardsUiController, so it must hold
        // that type.
        super.init();
        this.cardsUiController = new SpiderCardsUiController();
        this.debugButtonController = new SpiderDebugButtonController();
        this.debugButtonController.setupDebugMenu();
    }

    /**
     * For a Draw, the moved cards are the new tails of every tableau, read from the last pile
     * index down to zero, so this must run after gameTable.drawCard. Any other action goes to the
     * base implementation.
     */
    @Override
    protected List<Integer> getDoneStepMovedCardIds(Step step) {
        switch (step.getAction()) {
            case Draw:
                try {
                    List<Integer> cardIdList = new Vector<Integer>();
                    for (int i = gameTable.getNumberOfTableaus() - 1; i >= 0; i--) {
                        Card lastCardInPile = gameTable.getPile(SlotType.Tableau, i).lastElement();
                        cardIdList.add(lastCardInPile.getCardId());
                    }
                    return cardIdList;
                } catch (NullPointerException ex) {
                    // After logging the table dump, control has no return or break and falls
                    // through to the default case, so the base implementation still supplies the
                    // result.
                    KaErrorLog.getSharedInstance().logError("SpiderNullPointerException", "Table \n" + gameTable.toLog() + "\n");
                }
            default:
                return super.getDoneStepMovedCardIds(step);
        }
    }

    @Override
    protected void moveCard(Card card, SlotType slotTypeDest, int pileIndexDest) {
        // The source slot, pile and card index are read before gameTable.moveCard relocates the
        // card. Once the card has moved, getCardInfo would report the destination, and the
        // MoveStep would record the wrong origin.
        CardInfo cardInfoSource = gameTable.getCardInfo(card);
        CardPile cardPileSource = gameTable.getPile(cardInfoSource.getSlotType(), cardInfoSource.getPileIndex());
        MoveStep moveStep = new MoveStep(
                card.getCardId(),
                cardInfoSource.getSlotType(),
                cardInfoSource.getPileIndex(),
                cardInfoSource.getCardIndex(),
                slotTypeDest,
                pileIndexDest);
        CardPile cardPileDest = gameTable.getPile(slotTypeDest, pileIndexDest);

        gameTable.moveCard(card, cardPileDest);
        // The move is recorded before the turnover check, so the TurnoverStep that check may add
        // comes after the MoveStep in the recorder.
        onStep(moveStep);

        // Passing true flips the source pile's new tail card on the table, because no other
        // animation will flip it here.
        checkCanTurnoverCard(cardPileSource, true);
        checkPilesShortenLength(cardPileSource);
        cardsUiController.animatorAllCards(true);

        // The suit check runs last, on the destination pile, so a move that completes a run is
        // collected in the same action.
        if (SpiderRule.checkPileSuit(gameTable, cardPileDest)) {
            collectSuit(cardPileDest);
        }
    }

    /**
     * Moves the top getNumberOfCardsPerSuit cards of a tableau pile to a foundation and records
     * one CollectStep. The turnover and length checks are left to the collect animation: they are
     * passed in as the pile to flip (or null) and the index of the pile whose length was reset (or
     * -1).
     */
    private void collectSuit(CardPile cardPile) {
        int pileIndex = gameTable.getPileIndex(cardPile);

        // find the first foundation that is not full, or the first one if all are full
        int foundationIndex = 0;
        // If the foundation sizes are 13, 13, 0, the loop stops at index 2. If every foundation
        // already holds 13 cards, foundationIndex keeps its starting value of 0.
        for (int i = 0; i < gameTable.getNumberOfFoundations(); i++) {
            if (gameTable.getPile(SlotType.Foundation, i).size() == 13)
                continue;
            else {
                foundationIndex = i;
                break;
            }
        }

        List<Card> collectCards = new Vector<Card>();
        // lastElement is read again on each pass because every move shrinks the pile. collectCards
        // therefore lists the cards tail first, which is the order in which they leave the pile.
        for (int i = 0; i < gameTable.getNumberOfCardsPerSuit(); i++) {
            collectCards.add(cardPile.lastElement());
            gameTable.moveCard(cardPile.lastElement(), gameTable.getPile(SlotType.Foundation, foundationIndex));
        }
        CollectStep collectStep = new CollectStep(
                SlotType.Tableau,
                pileIndex,
                SlotType.Foundation,
                foundationIndex
        );
        // The turnover check passes false, so it records a TurnoverStep (after this CollectStep)
        // without flipping the card on the table. The flip is left to playCollectAnimation.
        onStep(collectStep);
        ((SpiderCardsUiController) cardsUiController).playCollectAnimation(collectCards, foundationIndex, checkCanTurnoverCard(cardPile, false), checkPilesShortenLength(cardPile));
    }

    @Override
    public boolean canWin() {
        return SpiderRule.checkGameWin(gameTable);
    }

    @Override
    protected List<GameFinishAnimator.GameFinishAnimatorType> getGameFinishAnimatorList() {
        List<GameFinishAnimator.GameFinishAnimatorType> animatorList = new Vector<GameFinishAnimator.GameFinishAnimatorType>();
        animatorList.add(GameFinishAnimator.GameFinishAnimatorType.HeavenFall);
        return animatorList;
    }

    @Override
    public boolean hasGameWon() {
        // A win is reported only once the last collect animation has finished. Until then the
        // table can already satisfy checkGameWin while cards are still flying to the foundation.
        return gameTable.isHasGame() && SpiderRule.checkGameWin(gameTable) && !((SpiderCardsUiController) cardsUiController).isCollectAnimationPlaying();
    }

    @Override
    public void undoOrAutoComplete() {
        // Spider never auto-completes, so this shared action always falls back to undo.
        undo();
    }

    @Override
    public boolean canAutoComplete() {
        return false;
    }

    @Override
    public void checkAndUpdateAutoComplete() {
        // Do nothing
    }

    @Override
    public int getAvailableMoveCount() {
        // Counts hints on the live table, not on a clone as getHintSteps does.
        return SpiderHint.getHints(((SpiderGameTable) gameTable), ((SpiderGameTable) gameTable).getTableSuit()).size();
    }

    @Override
    public int getRemainderMoveCount() {
        return -1;
    }

    @Override
    public boolean isCardHoldable(Card card) {
        return SpiderRule.isCardMovable(gameTable, card);
    }

    @Override
    public boolean isCardMovable(Card card, SlotType slotTypeDest, int pileIndexDest) {
        CardPile cardPileDest = gameTable.getPile(slotTypeDest, pileIndexDest);
        return SpiderRule.checkCanLink(card, cardPileDest);
    }

    /**
     * Picks the target for the held cards when the player taps instead of dragging, or reports
     * failure. Only the first held card is tested for linking; the rest of the held run moves with
     * it through moveCard.
     */
    @Override
    protected void tryMoveToAnySlots() {
        Card firstHoldCard = cardsUiController.getHoldCards().firstElement();

        boolean isTargetChosen = false;
        int theFirstEmptyPileIndex = -1;

        int currentPileIndex = -1;
        int maxScore = -1;

        for (int pIndex = 0; pIndex < gameTable.getNumberOfTableaus(); pIndex++) {
            CardPile cardPile = gameTable.getPile(SlotType.Tableau, pIndex);
            if (cardPile.size() == 0) {
                if (theFirstEmptyPileIndex == -1) {
                    theFirstEmptyPileIndex = pIndex;
                }
            } else if (isCardMovable(firstHoldCard, SlotType.Tableau, pIndex)) {
                CardPile targetPile = gameTable.getPile(SlotType.Tableau, pIndex);
                // A target's score is the number of cards being moved, plus the target's available
                // count when the two runs match. In Two mode they match if the colours are the
                // same, in Four mode if the suits are the same, and in any other mode they always
                // match. For example, in Four mode, moving 2 spades onto a pile with 3 available
                // spades scores 5, while a hearts pile scores 2.
                int availableNum = SpiderRule.getNumberOfAvailableCards(gameTable, targetPile);
                int moveNum = SpiderRule.getNumberOfMovingCards(gameTable, firstHoldCard);

                switch (((SpiderGameTable) gameTable).getTableSuit()) {
                    case Two:
                        if (availableNum != 0) {
                            Card tailCardOfTargetPile = targetPile.lastElement();
                            if (firstHoldCard.isBlack() == tailCardOfTargetPile.isBlack())
                                moveNum += availableNum;
                        }
                        break;
                    case Four:
                        if (availableNum != 0) {
                            Card tailCardOfTargetPile = targetPile.lastElement();
                            if (firstHoldCard.getSuit() == tailCardOfTargetPile.getSuit())
                                moveNum += availableNum;
                        }
                        break;
                    default:
                        moveNum += availableNum;
                        break;
                }
                // The strict greater-than keeps the lowest pile index when two piles tie.
                if (moveNum > maxScore) {
                    maxScore = moveNum;
                    currentPileIndex = pIndex;
                }

                isTargetChosen = true;
            }
        }

        // Use empty slot if cannot move to any other slot
        if (!isTargetChosen && theFirstEmptyPileIndex != -1 &&
                isCardMovable(firstHoldCard, SlotType.Tableau, theFirstEmptyPileIndex)) {
            isTargetChosen = true;
            currentPileIndex = theFirstEmptyPileIndex;
        }

        // Move cards to target slot or move back to previous slot if no any target can be chosen
        if (isTargetChosen) {
            moveCard(firstHoldCard, SlotType.Tableau, currentPileIndex);
            GamePlayManager.getInstance().getPlaySound().moveCard(SlotType.Tableau);
        } else {
            // With no target, the held cards snap back to where they came from, and each one
            // shakes to show the move was refused.
            cardsUiController.moveCardsBackImmed();
            for (int i = 0; i < cardsUiController.getHoldCards().size(); i++) {
                Card card = cardsUiController.getHoldCards().get(i);
                ShakeEffect.shakeX(cardsUiController.getCardImageView(card));
            }
        }
    }

    @Override
    protected void drawCard(int id) {
        if (gameTable.checkCanDrawCard()) {
            gameTable.drawCard();
            // The step is recorded before the moved ids are gathered, and getDoneStepMovedCardIds
            // reads the table after the draw, so it finds the newly dealt tails.
            DrawStep step = new DrawStep(10);
            onStep(step);
            GamePlayManager.getInstance().getPlaySound().draw();

            checkAllPilesShortenLength();
            List<Integer> movedCardIds = getDoneStepMovedCardIds(step);
            cardsUiController.moveCardsToFront(movedCardIds);
            cardsUiController.animatorAllCards(true);

            // A deal can complete a suit on more than one pile, so every tableau is checked after
            // the animation starts, not only one.
            for (int i = 0; i < gameTable.getNumberOfTableaus(); i++) {
                CardPile cardPile = gameTable.getPile(SlotType.Tableau, i);
                if (SpiderRule.checkPileSuit(gameTable, cardPile)) {
                    collectSuit(gameTable.getPile(SlotType.Tableau, i));
                }
            }
        }
    }

    @Override
    protected void showAutoHint() {
        // Only the first hint is shown. A Move lights up the named card and every card below it,
        // NullPile lights up the first empty tableau's placeholder, and any other action lights up
        // the top card of the stock.
        if (!isInteractable(CheckInteractType.AutoHint)) return;

        List<Step> stepList = SpiderHint.getHints(((SpiderGameTable) gameTable), ((SpiderGameTable) gameTable).getTableSuit());
        if (stepList.size() > 0) {
            List<View> hintViewList = new Vector<View>();
            if (stepList.get(0).getAction() == Step.Action.Move) { // if is move step, care moveCardList
                int moveCardId = ((MoveStep) stepList.get(0)).getCardId();
                List<Card> movedCardList = gameTable.getTrailingCardListInclusive(moveCardId);
                for (Card card : movedCardList) {
                    hintViewList.add(cardsUiController.getCardImageView(card));
                }
            } else if (stepList.get(0).getAction() == Step.Action.NullPile) {
                for (int i = 0; i < gameTable.getNumberOfTableaus(); i++) {
                    if (gameTable.getPile(SlotType.Tableau, i).size() == 0) {
                        hintViewList.add(cardsUiController.getNullPileImageView(i, SlotType.Tableau));
                        break;
                    }
                }
            } else { // if is not move Step, get the last card of draw pile
                Card firstStockCard = gameTable.getPile(SlotType.Stock).lastElement();
                hintViewList.add(cardsUiController.getCardImageView(firstStockCard));
            }

            AutoHintEffect.playEffect(hintViewList, stepList.get(0));
        }
    }

    /**
     * Both hint lists are computed on a clone of the table, so any changes SpiderHint makes while
     * searching stay off the live table.
     */
    @Override
    public List<Step> getBadHintSteps() {
        return SpiderHint.getHints(((SpiderGameTable) gameTable.cloneTable()), ((SpiderGameTable) gameTable).getTableSuit());
    }

    @Override
    public List<Step> getHintSteps() {
        return SpiderHint.getHints(((SpiderGameTable) gameTable.cloneTable()), ((SpiderGameTable) gameTable).getTableSuit());
    }

    /**
     * A pile may switch its display length only when, after taking away its face-down cards and
     * its available count, six or more cards remain. For example, 15 cards with 4 covered and 3
     * available leave 8, so the result is true.
     */
    private boolean canSwitchPileLength(CardPile pile) {
        int coverCount = 0;
        for (Card card : pile) {
            if (gameTable.isCover(card)) {
                coverCount++;
            }
        }
        return (pile.size() - SpiderRule.getNumberOfAvailableCards(gameTable, pile) - coverCount) >= 6;
    }

    @Override
    protected void changePileLength(CardPile pile) {
        if (canSwitchPileLength(pile)) {
            switchPileLength(gameTable.getPileIndex(pile));
            cardsUiController.animatorAllCards(true);
        }
    }

    /**
     * Returns the index of the pile whose length was reset, or -1 when the pile may keep a
     * switched length. The collect animation uses that value.
     */
    public int checkPilesShortenLength(CardPile cardPile) {
        if (!canSwitchPileLength(cardPile)) {
            resetPileLength(gameTable.getPileIndex(cardPile));
            return gameTable.getPileIndex(cardPile);
        }
        return -1;
    }

    /**
     * Returns the pile when its tail needs uncovering and records a TurnoverStep for that tail
     * card, otherwise null. With uncoverLastCard false, the card is not flipped on the table, and
     * the caller must arrange the flip.
     */
    public CardPile checkCanTurnoverCard(CardPile cardPile, boolean uncoverLastCard) {
        if (gameTable.checkNeedUncover(cardPile)) {
            if (uncoverLastCard) {
                gameTable.uncoverLastCard(cardPile);
            }
            TurnoverStep step = new TurnoverStep(cardPile.lastElement().getCardId());
            this.onStep(step);
            return cardPile;
        } else {
            return null;
        }
    }

    @Override
    protected void checkAllPilesShortenLength() {
        for (CardPile cardPile : gameTable.getPiles(SlotType.Tableau)) {
            checkPilesShortenLength(cardPile);
        }
    }

    /**
     * Handles a drag released near piles: tableau, foundation and waste piles at a non-negative
     * distance are gathered, sorted nearest first, and tried in that order with tryMoveCard.
     */
    @Override
    protected void detectCloseToAnySlotsAndHandle(Card card) {
        Vector<Pair<SlotInfo, Float>> slotsAndDistance = new Vector<Pair<SlotInfo, Float>>();

        // retrieve the distance of every related slots(tableau, foundation, waste) respectively
        {
            float distance = -1;
            for (CardPile cardPile : gameTable.getPiles(SlotType.Tableau)) {
                distance = (cardsUiController.getDistanceCardToLink(cardPile, card));
                if (distance >= 0) {
                    SlotInfo slotInfo = gameTable.getPileSlotInfo(cardPile);
                    slotsAndDistance.add(new Pair<SlotInfo, Float>(slotInfo, distance));
                }
            }
            for (CardPile cardPile : gameTable.getPiles(SlotType.Foundation)) {
                distance = (cardsUiController.getDistanceCardToLink(cardPile, card));
                if (distance >= 0) {
                    SlotInfo slotInfo = gameTable.getPileSlotInfo(cardPile);
                    slotsAndDistance.add(new Pair<SlotInfo, Float>(slotInfo, distance));
                }
            }
            for (CardPile cardPile : gameTable.getPiles(SlotType.Waste)) {
                distance = (cardsUiController.getDistanceCardToLink(cardPile, card));
                if (distance >= 0) {
                    SlotInfo slotInfo = gameTable.getPileSlotInfo(cardPile);
                    slotsAndDistance.add(new Pair<SlotInfo, Float>(slotInfo, distance));
                }
            }
        }

        // sort the possible related slots according to distance
        Collections.sort(slotsAndDistance, new Comparator<Pair<SlotInfo, Float>>() {
            @Override
            public int compare(Pair<SlotInfo, Float> slotInfoFloatPair, Pair<SlotInfo, Float> t1) {
                // Collections.sort is stable, so piles at equal distance keep the gathering order:
                // tableau, then foundation, then waste.
                return slotInfoFloatPair.second.compareTo(t1.second);
            }
        });

        // try to link to the slot(nearest first) if that's allowed, stop once success
        for (Pair<SlotInfo, Float> pair : slotsAndDistance) {
            SlotInfo slotInfo = pair.first;
            if (tryMoveCard(card, slotInfo.getSlotType(), slotInfo.getPileIndex())) { //linked
                return;
            }
        }

        // Reached only when no nearby pile accepted the card; animating all cards returns it to
        // its place.
        cardsUiController.animatorAllCards(true);
    }

}
