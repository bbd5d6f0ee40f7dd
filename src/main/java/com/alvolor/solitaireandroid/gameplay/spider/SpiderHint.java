/*
 * Builds hint Steps for a Spider table, trying tableau-to-tableau moves first, then an empty-pile
 * suggestion, then a stock draw, and returns the first group that is not empty. scoreMove gives
 * each move the number of moving cards, plus the target's available count when colour or suit
 * match as the mode requires. It scores -1 for a move that starts from a pile's bottom card or
 * leaves behind a card SpiderRule does not report movable and that fails the mode's match. Moves
 * scoring exactly 13 win outright; otherwise the -1 moves, narrowed by filterBestMoves, take
 * precedence over the highest positive scores.
 */
package com.alvolor.solitaireandroid.gameplay.spider;

import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.NullPileStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final public class SpiderHint {
    private static List drawHint(SpiderGameTable st) {
        List ret = new Vector();
        if (st.getPile(SlotType.Stock).size() != 0)
            ret.add(new DrawStep(10));
        return ret;
    }


    /**
     * Offers a NullPileStep only when at least one tableau is empty and some non-empty tableau has
     * a bottom card that SpiderRule.isCardMovable rejects.
     */
    private static List nullPileHints(SpiderGameTable st) {
        Vector result = new Vector();
        List piles = st.getPiles(SlotType.Tableau);

        boolean hasEmpty = false;
        boolean hasBlockedCard = false;
        for (int i = 0; i < st.getNumberOfTableaus(); i++) {
            if (((CardPile) piles.get(i)).size() == 0)
                hasEmpty = true;
            else if (!SpiderRule.isCardMovable(st, ((CardPile) piles.get(i)).get(0))) {
                hasBlockedCard = true;
            }
        }

        if (hasEmpty && hasBlockedCard)
            result.add(new NullPileStep());

        return result;
    }

    private static List moveHints(SpiderGameTable st, SpiderCustomizeSetting.SpiderNumberOfSuit suitNumber) {
        Vector singleSuitMoves = new Vector();
        Vector blockMoves = new Vector();
        Vector bestMoves = new Vector();
        List piles = st.getPiles(SlotType.Tableau);
        Map<Card, Integer> movableCards = new HashMap<Card, Integer>();

        //get cards to move
        for (int i = 0; i < st.getNumberOfTableaus(); i++) {
            // Scans each pile from the top down and stops at the first card that is not movable,
            // recording each movable card above it with its pile index.
            for (int n = ((CardPile) piles.get(i)).size() - 1; n >= 0; n--) {
                if (SpiderRule.isCardMovable(st, ((CardPile) piles.get(i)).get(n))) {
                    movableCards.put(((CardPile) piles.get(i)).get(n), i);
                } else {
                    break;
                }
            }
        }

        //moveCard best match
        for (Map.Entry<Card, Integer> movable : movableCards.entrySet()) {
            // Piles the card cannot link to keep a score of 0, so they never count as a best move.
            int[] score = new int[st.getNumberOfTableaus()];
            Card movableCard = movable.getKey();
            int fromIndex = movable.getValue();
            for (int i = 0; i < st.getNumberOfTableaus(); i++) {
                if (i != fromIndex && SpiderRule.checkCanLink(movableCard, (CardPile) piles.get(i))) {
                    //check if it can get a better score
                    MoveStep m = new MoveStep(movableCard.getCardId(), SlotType.Tableau, fromIndex, SlotType.Tableau, i);
                    score[i] = scoreMove(st, m, suitNumber);
                    // A score of exactly 13 is taken as a completed sequence.
                    if (score[i] == 13) {
                        singleSuitMoves.add(m);
                    }
                    if (score[i] == -1) {
                        blockMoves.add(m);
                    }
                }
            }

            //get best score
            int maxScore = 0;
            for (int sc : score) {
                if (sc > maxScore)
                    maxScore = sc;
            }
            if (maxScore == 0) {
                continue;
            }

            //get best move
            List bestPile = new Vector();
            // Every pile tied at the top score is kept, so one card can yield several hints.
            for (int i = 0; i < score.length; i++) {
                if (score[i] == maxScore) {
                    bestPile.add(i);
                }
            }
            for (int pile : (Vector<Integer>) bestPile) {
                bestMoves.add(new MoveStep(movableCard.getCardId(), SlotType.Tableau, fromIndex, SlotType.Tableau, pile));
            }
        }

        //if there is a move completing a sequence, take them
        if (singleSuitMoves.size() != 0) {
            return singleSuitMoves;
        }

        //if best result is blocking move, exclude other move
        if (blockMoves.size() != 0) {
            // Each card's moves are added together by the outer loop, so blockMoves is grouped by
            // card, which filterBestMoves depends on.
            return filterBestMoves(st, blockMoves, suitNumber);
        }

        return bestMoves;
    }

    private static int scoreMove(SpiderGameTable st, MoveStep m, SpiderCustomizeSetting.SpiderNumberOfSuit suitNumber) {
        final int lose = -1;
        final int neutral = 0;

        CardPile fromPile = st.getPile(m.getSlotTypeFrom(), m.getPileIndexFrom());
        CardPile toPile = st.getPile(m.getSlotTypeTo(), m.getPileIndexTo());
        // A move onto an empty pile is always neutral.
        if (toPile.size() == 0)
            return neutral;

        for (int i = 0; i < fromPile.size(); i++) {
            if (fromPile.get(i).getCardId() == m.getCardId()) {
                Card movableCard = st.getCardByCardId(m.getCardId());
                int availableCard = SpiderRule.getNumberOfAvailableCards(st, fromPile);
                int capacity = SpiderRule.getNumberOfAvailableCards(st, toPile);
                int movableCards = SpiderRule.getNumberOfMovingCards(st, movableCard);
                int ret;
                //if cards complete the sequence, reward it
                switch (suitNumber) {
                    case One:
                        ret = movableCards + capacity;
                        break;

                    case Two:
                        ret = movableCards + ((movableCard.isBlack() == toPile.lastElement().isBlack())? capacity: 0);

                        break;

                    case Four:
                        ret = movableCards + ((movableCard.getSuit() == toPile.lastElement().getSuit())? capacity: 0);
                        break;

                    default:
                        ret = neutral;
                        break;
                }

                if (i > 0) {
                    Card nextCard = fromPile.get(i - 1);
                    //get movable card and card capacity and check
                    if (ret != 13) {
                        // When the card left below is not movable, One mode always loses, Two mode
                        // loses unless that card matches the target's top card in number and
                        // colour, and Four mode loses unless both card ids are equal modulo 52.
                        if (!SpiderRule.isCardMovable(st, nextCard)) {
                            switch (suitNumber) {
                                //check rule
                            case One:
                                return lose;

                            case Two:
                                if (nextCard.getNumber() != toPile.lastElement().getNumber()
                                        || nextCard.isBlack() != toPile.lastElement().isBlack()) {
                                    return lose;
                                }
                                break;

                            case Four:
                                if (nextCard.getCardId() % 52 != toPile.lastElement().getCardId() % 52) {
                                    return lose;
                                }
                                break;

                            default:
                                return lose;
                            }
                        }

                        // A score no higher than the source's available count, such as 5 against
                        // 6, is neutral.
                        if (ret <= availableCard) {
                            return neutral;
                        }
                    }

                    return ret;

                } else {
                    //a blocked move(it will make a empty tableau)
                    return lose;
                }
            }
        }

        // Reached only when the card is not in the source pile.
        return neutral;
    }

    private static List filterBestMoves(SpiderGameTable st, List moves, SpiderCustomizeSetting.SpiderNumberOfSuit suitNumber) {
        Vector best = new Vector();
        // moves must not be empty; moveHints calls this only when blockMoves has entries.
        Card last = st.getCardByCardId(((MoveStep) moves.get(0)).getCardId());
        Vector tmp = new Vector();
        int curScore = 0;
        for (Object m : moves) {
            MoveStep s = (MoveStep) m;
            Card card = st.getCardByCardId(s.getCardId());
            CardPile toPile = st.getPile(s.getSlotTypeTo(), s.getPileIndexTo());
            // A new card flushes the previous card's kept moves into best and restarts the score
            // at 0.
            if (last != card) {
                best.addAll(tmp);
                tmp.clear();
                curScore = 0;
                last = card;
            }

            int availableCard = SpiderRule.getNumberOfAvailableCards(st, toPile);
            int movableCards = SpiderRule.getNumberOfMovingCards(st, last);
            int ret;
            //if cards complete the sequence, reward it
            switch (suitNumber) {
                case One:
                    // Unlike scoreMove, this adds the target's available count directly, with the
                    // same colour and suit conditions for each mode.
                    ret = movableCards + availableCard;
                    break;

                case Two:
                    ret = movableCards
                            + ((card.isBlack() == toPile.lastElement().isBlack())? availableCard: 0);

                    break;

                case Four:
                    ret = movableCards
                            + ((card.getSuit() == toPile.lastElement().getSuit())? availableCard: 0);

                    break;

                default:
                    ret = 0;
                    break;
            }

            // Keeps only the current card's highest-scoring moves, ties included; scores 4, 6, 6
            // keep the two moves scoring 6.
            if (ret > curScore) {
                tmp.clear();
                tmp.add(s);
                curScore = ret;
            } else if (ret == curScore) {
                tmp.add(s);
            }
        }

        // Flushes the last card's group, which the loop itself never flushes.
        best.addAll(tmp);

        return best;
    }

    /**
     * Each fallback is consulted only when the previous group is empty, so a draw is suggested
     * only when there is neither a move nor an empty-pile hint.
     */
    public static List<Step> getHints(SpiderGameTable st, SpiderCustomizeSetting.SpiderNumberOfSuit suitNumber) {
        Vector result = new Vector();
        result.addAll(moveHints(st, suitNumber));
        if (result.size() == 0) {
            result.addAll(nullPileHints(st));
            if (result.size() == 0) {
                result.addAll(drawHint(st));
            }
        }
        return result;
    }
}
