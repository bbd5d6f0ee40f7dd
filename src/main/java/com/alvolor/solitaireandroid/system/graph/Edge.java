/*
 * Represents one move from one board state to the next, with the fewest steps known from taking
 * that move to reaching a completable state.
 */
package com.alvolor.solitaireandroid.system.graph;

import androidx.annotation.NonNull;

import com.alvolor.solitaireandroid.gameplay.core.step.Step;

public class Edge {
    
    private Vertex from;
    private Vertex to;
    private Step step;
    
    // includes current edge
    private int distance = Integer.MAX_VALUE;
    
    Edge(Vertex from, Vertex to, Step step) {
        this.from = from;
        this.to = to;
        this.step = step;
    }
    
    Vertex getFrom() {
        return from;
    }
    
    /**
     * Lowers the distance only when the proposal is strictly smaller, and reports whether it did
     * so propagation can stop here. For example, MAX_VALUE with a proposal of 3 becomes 3 and
     * returns true, and a second proposal of 3 returns false.
     */
    boolean relaxDistance(int proposal) {
        boolean relaxed = false;
        if (distance > proposal) {
            distance = proposal;
            relaxed = true;
        }
        return relaxed;
    }
    
    public int getDistance() {
        return distance;
    }
    
    public @NonNull Step getStep() {
        return step;
    }
}
