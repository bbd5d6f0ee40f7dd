package com.alvolor.solitaireandroid.gameplay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alvolor.solitaireandroid.AppTestRunner;
import com.alvolor.solitaireandroid.gameplay.freecell.FreeCellGameTable;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeGameTable;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderGameTable;
import com.alvolor.solitaireandroid.gameplay.tripeaks.TriPeaksGameTable;
import com.alvolor.solitaireandroid.tools.LCGRandom;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppTestRunner.class)
public class SeedDealTest {
    private interface TableMaker {
        GameTable make();
    }

    private static final TableMaker[] MODES = {
            KlondikeGameTable::new, SpiderGameTable::new, FreeCellGameTable::new, TriPeaksGameTable::new};

    /** The piles as text, without the first line (mode and seed). */
    private static String deal(TableMaker mode, long seed) {
        GameTable table = mode.make();
        table.generateNewGame(seed);
        String log = table.toLog();
        return log.substring(log.indexOf('\n') + 1);
    }

    @Test
    public void theSameSeedAlwaysDealsTheSameCardsInEveryMode() {
        for (TableMaker mode : MODES) {
            assertEquals(deal(mode, 20261217L), deal(mode, 20261217L));
            assertNotEquals(deal(mode, 20261217L), deal(mode, 20261218L));
        }
    }

    @Test
    public void aTableBuiltLaterReadsTheSeedBackForReplay() {
        new KlondikeGameTable().generateNewGame(777L);
        assertEquals(777L, new KlondikeGameTable().getCurrentSeed());
    }

    /** The challenge seeds were chosen for deals made with LCGRandom; the deal must keep using it. */
    @Test
    public void klondikeDealsTheLcgOrderRowByRow() {
        KlondikeGameTable table = new KlondikeGameTable();
        table.generateNewGame(2L);
        List<Integer> order = new LCGRandom(2L).getRandomIntegerList(52);
        assertEquals((int) order.get(0), table.getPile(SlotType.Tableau, 0).firstElement().getCardId());
        assertEquals((int) order.get(7), table.getPile(SlotType.Tableau, 1).lastElement().getCardId());
        assertEquals((int) order.get(51), table.getPile(SlotType.Stock).lastElement().getCardId());
    }
}
