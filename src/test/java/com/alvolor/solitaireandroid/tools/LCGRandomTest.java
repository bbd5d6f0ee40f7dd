package com.alvolor.solitaireandroid.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LCGRandomTest {
    @Test
    public void sameSeedGivesTheSameOrderOfAllCards() {
        List<Integer> first = new LCGRandom(2024).getRandomIntegerList(52);
        assertEquals(first, new LCGRandom(2024).getRandomIntegerList(52));
        assertNotEquals(first, new LCGRandom(2025).getRandomIntegerList(52));
        List<Integer> sorted = new ArrayList<>(first);
        sorted.sort(null);
        for (int i = 0; i < 52; i++) assertEquals(i, (int) sorted.get(i));
    }
}
