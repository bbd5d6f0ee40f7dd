/*
 * Represents one game state in the hint graph, named by its serialized table. It holds the edges
 * into and out of the state, the depth at which the search first reached it, the table's estimate
 * that orders the queue, and the known goal distance, which stays -1 until propagation sets it.
 */
package com.alvolor.solitaireandroid.system.graph;

import java.util.Vector;

public class Vertex {
    
    private int depth;
    private String name;
    
    // includes current vertex
    private int goalDistance = -1;
    private int estimateGoalDistance;
    
    /**
     * Set once the vertex has been expanded; after that, visitState adds no more outgoing edges
     * from it.
     */
    private boolean traced = false;
    private Vector incomingEdges = new Vector();
    private Vector outgoingEdges = new Vector();
    
    Vertex(String name) {
        this.name = name;
    }
    
    void addIncomingEdge(Edge edge) {
        incomingEdges.add(edge);
    }
    
    void addOutgoingEdge(Edge edge) {
        outgoingEdges.add(edge);
    }
    
    int getEstimateGoalDistance() {
        return estimateGoalDistance;
    }
    
    Vector getIncomingEdges() {
        return incomingEdges;
    }
    
    int getGoalDistance() {
        return goalDistance;
    }
    
    Vector getOutgoingEdges() {
        return outgoingEdges;
    }
    
    int getDepth() {
        return depth;
    }
    
    public String getName() {
        return name;
    }
    
    boolean isTraced() {
        return traced;
    }
    
    void setEstimateGoalDistance(int distance) {
        estimateGoalDistance = distance;
    }
    
    void setGoalDistance(int distance) {
        goalDistance = distance;
    }
    
    void setDepth(int depth) {
        this.depth = depth;
    }
    
    public void traced() {
        traced = true;
    }
}
