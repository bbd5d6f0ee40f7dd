/*
 * Searches game states on a background handler thread for a path to a state that the table reports
 * it can complete, then offers the moves from the current state that lie nearest to that goal.
 * Each state is a vertex keyed by its serialized table, and each applied step is an edge.
 * initGraph seeds the queue, and runSearch repeatedly expands the vertex with the lowest estimated
 * distance, with visitState creating vertices, linking edges and queueing children. Reaching a
 * completable state sends goal distances backward along incoming edges and empties the queue,
 * after which getGraphHints picks the cheapest outgoing edges. The public methods and each loop
 * iteration share the instance lock, so they interleave between vertex expansions.
 */
package com.alvolor.solitaireandroid.system.graph;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.system.FeatureManager;
import com.alvolor.solitaireandroid.tools.DebugTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class HintGraph {
    
    /**
     * Keeps states across searches until cleared, so a state reached by different move orders
     * shares one vertex and keeps its known distances.
     */
    private HashMap vertices = new HashMap();
    /**
     * Holds the vertices waiting to be expanded, re-sorted after every visit so that the front has
     * the lowest estimate.
     */
    private Vector queue = new Vector();
    /**
     * Records the vertices already put in the queue since the last initGraph, so a state is not
     * queued again after it leaves the queue.
     */
    private HashSet queued = new HashSet();
    /**
     * Serves as a scratch table that traceVertex reloads from a vertex's serialized form before
     * each step, instead of touching the table passed in.
     */
    private GameTable workTable;
    /**
     * Holds a copy of a newer table set by startSearch during a search; the loop restarts from it
     * and then resets it to null.
     */
    private GameTable nextTable;
    private boolean searching = false;
    /**
     * Set by clearGraph while searching is true, in place of dropping the maps; runSearch then
     * clears everything once its loop ends.
     */
    private boolean cancelled = false;
    
    private KaHandlerThread handlerThread = new KaHandlerThread("HintGraph");
    
    /**
     * Resets the queue for a new search but keeps earlier vertices, builds a fresh work table and
     * visits the start state so it is marked queued and the queue is sorted. Callers hold the
     * instance lock.
     */
    private void initGraph(GameTable table) {
        queued.clear();
        queue.clear();
        String serialized = table.serialized();
        Vertex v = (Vertex) vertices.get(serialized);
        if (v == null) {
            v = new Vertex(serialized);
        }
        
        workTable = table.newEmptyTable();
        
        vertices.put(serialized, v);
        queue.add(v);
        // With no parent this adds no edge and sets no depth, since the vertex is already in the
        // map.
        visitState(null, table, null);
    }
    
    /**
     * Both endpoints share one Edge, so getGraphHints reads it forward and propagateGoalDistance
     * reads it backward. A null argument, as for the start state, adds nothing.
     */
    private void addEdge(Vertex from, Vertex to, Step step) {
        if (from == null || to == null || step == null) {
            return;
        }
        Edge edge = new Edge(from, to, step);
        from.addOutgoingEdge(edge);
        to.addIncomingEdge(edge);
    }
    
    /**
     * Runs on the handler thread. Each iteration expands one vertex under the instance lock, so
     * public calls wait for at most one expansion.
     */
    private void runSearch() {

        try {

            searching = true;
            Log.d("HintGraph", "GraphHint search start");

            GamePlayManager.getInstance().showWinningIcon(false);

            int iterToTest = 0;
            // A pending nextTable keeps the loop going after the queue empties, unless clearGraph
            // has cancelled the search.
            while (queue.size() > 0 || (nextTable != null && !cancelled)) {
                synchronized (this) {
                    if (nextTable != null) {
                        Log.d("HintGraph", "Interrupt by next table");
                        // Restarting from the new table discards the old queue but keeps the
                        // vertices and their goal distances, which visitState can reuse.
                        initGraph(nextTable);
                        nextTable = null;
                    }
                    Log.d("HintGraph", "GraphHint trace: " + iterToTest++ + " | remain: " + queue.size());
                    processNextVertex();
                }
            }
            // A clearGraph call made mid-search only set cancelled; with searching now false, this
            // clearGraph call really drops the maps.
            synchronized (this) {
                if (cancelled) {
                    cancelled = false;
                    searching = false;
                    clearGraph();
                }
            }
            GamePlayManager.getInstance().showDebugFloatingText("Graph search done, vertex: " + vertices.keySet().size());

            GamePlayManager.getInstance().showWinningIcon(true);

            Log.d("HintGraph", "GraphHint done, vertex: " + vertices.keySet().size());
            searching = false;
        } catch (Exception e) {
            KaErrorLog.getSharedInstance().logError("Graph Hint", DebugTool.getExceptionString(e));
        }
    }
    
    /**
     * Sets the vertex's goal distance, counting the vertex itself, and offers the same value to
     * each incoming edge; an edge that improves passes distance + 1 on to its source. For example,
     * a completable vertex gets 1, its incoming edges get 1, their sources get 2, and so on. Equal
     * distances are walked again, but an edge that does not drop ends that branch, so the
     * recursion stops.
     */
    private void propagateGoalDistance(Vertex vertex, int distance) {
        if (vertex.getGoalDistance() < 0 || vertex.getGoalDistance() >= distance) {
            vertex.setGoalDistance(distance);
            Vector vector = vertex.getIncomingEdges();
            for (int i = 0; i < vector.size(); i++) {
                Edge edge = (Edge) vector.get(i);
                if (edge.relaxDistance(distance)) {
                    propagateGoalDistance(edge.getFrom(), distance + 1);
                }
            }
        }
    }
    
    /**
     * Expands one vertex. A completable state starts goal propagation. Otherwise every available
     * step is applied to the state and the result is visited, which queues the children.
     */
    private void traceVertex(Vertex vertex) {
        workTable.loadFromSerialized(vertex.getName());
        if (workTable.canComplete()) {
            Log.d("HintGraph", "Trace end");
            propagateGoalDistance(vertex, 1);
        } else {
            for (Step currentStep : workTable.getAllStep()) {
                // Reloading before each step undoes the previous apply, so every step starts from
                // this vertex's own state.
                workTable.loadFromSerialized(vertex.getName());
                workTable.apply(currentStep);
                visitState(vertex, workTable, currentStep);
            }
        }
        
        // Marked only after its edges have been added. If this vertex is expanded again,
        // visitState adds no duplicate outgoing edges.
        vertex.traced();
        
        // The goal distance may come from this state itself or from a child already known to reach
        // the goal. Either way the search ends here.
        if (vertex.getGoalDistance() >= 0) {
            Log.d("HintGraph", "Trace got goal");
            queue.clear();
        }
    }
    
    /**
     * Callers need a non-empty queue, because firstElement throws on an empty Vector. The front is
     * the lowest estimated goal distance.
     */
    private void processNextVertex() {
        Vertex vertex = (Vertex) queue.firstElement();
        queue.removeElement(vertex);
        traceVertex(vertex);
    }
    
    /**
     * Finds or creates the vertex for the table's state. On creation it records the depth below
     * the parent and the table's estimated distance to goal. It links an edge from a parent that
     * is still being expanded and queues the vertex once per search.
     */
    private void visitState(Vertex vertex, GameTable table, Step step) {
        String serialized = table.serialized();
        Vertex v = (Vertex) vertices.get(serialized);
        if (v == null) {
            v = new Vertex(serialized);
            
            if (vertex != null) {
                v.setDepth(vertex.getDepth() + 1);
            } else {
                v.setDepth(0);
            }
            
            // The estimate is computed once, when the state is first seen, and fixes the vertex's
            // place in the queue from then on.
            int estimateGoalDistance = table.getEstimateGoalDistance();
            v.setEstimateGoalDistance(estimateGoalDistance);
            
            vertices.put(serialized, v);
        }
        
        if (vertex != null && !vertex.isTraced()) {
            addEdge(vertex, v, step);
        }
        
        // A child already known to reach the goal sends its distance back through the new edge to
        // the parent straight away.
        if (vertex != null && (v.getGoalDistance() >= 0)) {
            propagateGoalDistance(v, v.getGoalDistance());
        }
        
        if (!queued.contains(v)) {
            queued.add(v);
            queue.add(v);
        }
        
        // Orders the queue by each vertex's estimated distance to goal, ascending
        Collections.sort(queue, (Comparator) (e1, e2) -> {
            int d1 = ((Vertex) e1).getEstimateGoalDistance();
            int d2 = ((Vertex) e2).getEstimateGoalDistance();
            // Subtraction gives ascending order. Collections.sort is stable, so vertices with
            // equal estimates keep the order in which they were queued.
            return (d1 - d2);
        });
    }
    
    /**
     * Drops every vertex at once when idle. During a search it only sets cancelled, and runSearch
     * clears the maps when its loop ends.
     */
    public synchronized void clearGraph() {
        try {
            if (!searching) {
                vertices = new HashMap();
                queue = new Vector();
                queued = new HashSet();
            } else {
                cancelled = true;
            }
        } catch (Exception e) {
            KaErrorLog.getSharedInstance().logError("Graph Hint", DebugTool.getExceptionString(e));
        }
    }
    
    /**
     * Returns every move from the table's state whose edge has the smallest goal distance, each
     * converted by parserBfsHint. It returns an empty vector if the state is unknown or no goal
     * reached it. For example, edge distances 3, 2, 2 give the two steps with distance 2, and the
     * clear at each new minimum drops ties of a larger distance.
     */
    public synchronized Vector<Step> getGraphHints(GameTable table) {
        Vector<Step> hints = new Vector<>();
        
        Vertex vertex = (Vertex) vertices.get(table.serialized());
        if (vertex == null || vertex.getGoalDistance() < 0) {
            if (vertex == null) {
                Log.d("HintGraph", "GraphHint no vertex");
            } else {
                Log.d("HintGraph", "GraphHint no goal: " + vertex.getGoalDistance());
            }
            return hints;
        }
        
        Log.d("HintGraph", "GraphHint has vertex with " + vertex.getOutgoingEdges().size() + " edge | distance: " + vertex.getGoalDistance());
        
        // Starting one below MAX_VALUE leaves out edges that were never relaxed, since those still
        // hold MAX_VALUE.
        int minDistance = Integer.MAX_VALUE - 1;
        Vector vector = vertex.getOutgoingEdges();
        for (int i = 0; i < vector.size(); i++) {
            Edge edge = (Edge) vector.get(i);
            Log.d("HintGraph", "GraphHint distance: " + edge.getDistance());
            if (edge.getDistance() < minDistance) {
                minDistance = edge.getDistance();
                hints.clear();
            }
            if (edge.getDistance() == minDistance) {
                Step step = edge.getStep();
                hints.add(table.parserBfsHint(step));
            }
        }
        return hints;
    }

    /**
     * Does nothing unless superHint is enabled, or when hints for the table already exist.
     * Otherwise it either starts a search or, if one is running, gives it a table to restart from.
     */
    public synchronized void startSearch(GameTable table) {
        try {
            if (FeatureManager.getInstance().isFeatureEnabled("superHint")) {
                Log.d("HintGraph", "Start");
                Vector<Step> hints = getGraphHints(table);
                if (hints.size() > 0) {
                    return;
                }
                
                // The running search, or the run queued after it, picks up nextTable and restarts
                // from it. It gets a copy, since it reads the table on the handler thread while play
                // goes on changing the live one.
                if (searching) {
                    GamePlayManager.getInstance().showDebugFloatingText("Start graph within search");
                    Log.d("HintGraph", "Start within search");
                    nextTable = table.cloneTable();
                    handlerThread.doRunnable(() -> runSearch());
                } else {
                    GamePlayManager.getInstance().showDebugFloatingText("Start graph without search");
                    Log.d("HintGraph", "Start without search");
                    // No search is running, so the graph is seeded here under the lock before
                    // runSearch is posted.
                    initGraph(table);
                    handlerThread.doRunnable(() -> runSearch());
                }
            }
        } catch (Exception e) {
            KaErrorLog.getSharedInstance().logError("Graph Hint", DebugTool.getExceptionString(e));
        }
    }
}
