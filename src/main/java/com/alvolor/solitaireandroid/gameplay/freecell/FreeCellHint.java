/*
 * Collects hint steps for a FreeCell table by asking FreeCellRule whether each candidate card may
 * go onto each target pile. getHints runs three searches in a fixed order: moves to the
 * foundations, moves between tableau columns, then free-cell cards back onto the tableau. Only
 * when all three come up empty does it fall back to a single NullPileStep for an empty pile. Each
 * move hint is built by createMoveStep, which looks up where the card lies when getHints is
 * called, so hints describe the table as it stands at that moment.
 */
package com.alvolor.solitaireandroid.gameplay.freecell;

import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.NullPileStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class FreeCellHint {

    // 基础层
    private static List foundationHints(FreeCellGameTable table){
        // For the top card of each waste and tableau pile, tries the foundations in turn and stops
        // at the first one that accepts it. A source card therefore yields at most one hint: an
        // ace with two empty foundations available still gives only one step.
        Vector result = new Vector();
        List foundationSlots = table.getPiles(SlotType.Foundation);
        List allSlots = new Vector();
        List wasteSlots = table.getPiles(SlotType.Waste);
        List tableauSlots = table.getPiles(SlotType.Tableau);
        allSlots.addAll(wasteSlots);
        allSlots.addAll(tableauSlots);

        for (Object object : allSlots) {
            CardPile slot = (CardPile) object;
            // Empty piles have no top card, so they are skipped before lastElement is read.
            if (slot.size() == 0) continue;
            Card card = slot.lastElement();
            for (Object obj : foundationSlots) {
                CardPile foundationSlot = (CardPile) obj;
                if (FreeCellRule.checkCanLink(table, card, foundationSlot)) {
                    int toIndex = table.getPileIndex(foundationSlot);
                    MoveStep move = createMoveStep(table, card, SlotType.Foundation, toIndex);
                    result.add(move);
                    break;
                }
            }
        }
        return result;
    }

    // 空位
    private static List nullPileHints(FreeCellGameTable table) {
        // Adds a NullPileStep as soon as any waste or tableau pile is found empty; the break keeps
        // several empty piles from producing several identical steps, so the list holds zero or
        // one step.
        Vector result = new Vector();
        List allSlots = new Vector();
        List wasteSlots = table.getPiles(SlotType.Waste);
        List tableauSlots = table.getPiles(SlotType.Tableau);
        allSlots.addAll(wasteSlots);
        allSlots.addAll(tableauSlots);
        for (Object object : allSlots) {
            CardPile slot = (CardPile) object;
            if(slot.size() == 0 ){
                NullPileStep step = new NullPileStep();
                result.add(step);
                break;
            }
        }
        return result;
    }


    /**
     * Finds moves of a column card, together with whatever lies above it, onto another column,
     * keeping only those that isSafeMove accepts.
     */
    private static List tableauMoveHints(FreeCellGameTable table) {
        Vector result = new Vector();
        //从各 Tableau 收集可移动的卡片起点（顶部连续交替颜色递减链）
        List tableSlots = table.getPiles(SlotType.Tableau);
        //key:card, value: pile index
        Map candidates = new HashMap();
        // Scans each column from its top card downward and records each card that isCardMovable
        // accepts, stopping at the first card it rejects, because any deeper card would have to
        // carry that card with it. With enough free space, a column ending black 9, red 8, black 7
        // records all three cards as candidates.
        for (int i = 0; i < table.getNumberOfTableaus(); i++) {
            for (int j = ((CardPile)tableSlots.get(i)).size() - 1; j >= 0 ; j--) {
                Card card = ((CardPile)tableSlots.get(i)).get(j);
                if (!FreeCellRule.isCardMovable(table, card)) {
                    break;
                }
                candidates.put(card, i);
            }
        }

        // HashMap gives no iteration order, so the order of these hints is not tied to column
        // order.
        Iterator iterator = candidates.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Card card = (Card) entry.getKey();
            int srcIndex = (int) entry.getValue();
            for (int j = 0; j < table.getNumberOfTableaus(); j++) {
                // A card is never offered back to the column it already lies in.
                if (j == srcIndex) continue;
                CardPile slot = (CardPile) tableSlots.get(j);
                if (FreeCellRule.checkCanLink(table, card, slot)) {
                    MoveStep move = createMoveStep(table, card, SlotType.Tableau, j);
                    // checkCanLink alone would also pass moves that isSafeMove drops, such as
                    // moves into an empty column.
                    if (!isSafeMove(table, move)) continue;
                    result.add(move);
                }
            }
        }
        return result;
    }

    // 空闲槽移回桌面
    private static List wasteToTableauHints(FreeCellGameTable table) {
        // Suggests moving the card in each occupied free cell onto any column whose top card it
        // can follow.
        Vector result = new Vector();
        List wasteSlots = table.getPiles(SlotType.Waste);
        for (int i = 0; i < wasteSlots.size(); i++) {
            if (((CardPile)wasteSlots.get(i)).size() ==0 ){
                continue;
            }
            Card card = ((CardPile)wasteSlots.get(i)).lastElement();
            List tableauSlots = table.getPiles(SlotType.Tableau);
            for (Object obj : tableauSlots) {
                CardPile slot = (CardPile)obj;
                // Only columns that have a top card are targets here, so this method never
                // suggests moving a free-cell card into an empty column.
                if(slot.lastElement() != null){
                    if (FreeCellRule.checkCanLink(table, card, slot)) {
                        MoveStep step = createMoveStep(
                                table,
                                card,
                                SlotType.Tableau,
                                table.getPileIndex(slot)
                        );
                        result.add(step);
                    }
                }


            }
        }
        return result;
    }

    // 是否isSafeMove
    private static boolean isSafeMove(FreeCellGameTable table, MoveStep move) {
        // Finds the moving card's position in its source pile by card id, and rejects the move if
        // the card is absent or the target pile is empty. A card at index 0 has nothing beneath
        // it, and its move is accepted.
        CardPile fromPile = table.getPile(move.getSlotTypeFrom(), move.getPileIndexFrom());
        CardPile toPile = table.getPile(move.getSlotTypeTo(), move.getPileIndexTo());
        int targetIndex = -1;
        for (int i = 0; i < fromPile.size(); i++) {
            if(fromPile.get(i).getCardId() != move.getCardId()){
                continue;
            }
            targetIndex = i;
            break;
        }
        if (targetIndex < 0) {
            return false;
        }
        if (toPile.size() == 0) {
            return false;
        }
        if (targetIndex > 0) {
            Card preCard = fromPile.get(targetIndex - 1);
            // Movable here means preCard heads an unbroken run that already includes this card, so
            // moving only this card would split a run that can travel whole.
            if (FreeCellRule.isCardMovable(table, preCard)) {
                return false;
            }


            // If this card already follows preCard in sequence, the move is kept only when preCard
            // could then go straight to a foundation. For example, a red 6 on a black 7 is worth
            // moving only if a foundation of that 7's suit shows its 6.
            if (FreeCellRule.canLinkAfter(fromPile, fromPile.get(targetIndex), preCard)) {
                List foundationSlots = table.getPiles(SlotType.Foundation);
                boolean canMoveToFound = false;
                for (Iterator foundationSlot = foundationSlots.iterator(); foundationSlot.hasNext(); ) {
                    CardPile slotx =  (CardPile) foundationSlot.next();
                    if (FreeCellRule.canLinkAfter(slotx, preCard, slotx.lastElement())) {
                        canMoveToFound = true;
                        break;
                    }
                }
                if (!canMoveToFound) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The target is given by the caller; the source slot type and pile index come from where the
     * card currently lies.
     */
    private static MoveStep createMoveStep(FreeCellGameTable table, Card card, SlotType toSlotType, int toIndex) {
        // Find card type by checking piles
        SlotType fromSlotType = table.getSlotTypeByCard(card);

        // Find card pile index
        int fromIndex = table.getPileIndexByCard(card, fromSlotType);

        return new MoveStep(card.getCardId(), fromSlotType, fromIndex, toSlotType, toIndex);
    }


    /**
     * Returns all move hints from the three searches, joined in foundation, tableau, free-cell
     * order. If there are none, it returns the empty-pile hint, and if there is none of that
     * either, an empty list.
     */
    public static List<Step> getHints(FreeCellGameTable table) {
        Vector result = new Vector();
        result.addAll(foundationHints(table));
        result.addAll(tableauMoveHints(table));
        result.addAll(wasteToTableauHints(table));
        if (result.size() != 0) {
            return result;
        };
        result.addAll(nullPileHints(table));
        if (result.size() != 0) {
            return result;
        }
        return result;
    }
}
