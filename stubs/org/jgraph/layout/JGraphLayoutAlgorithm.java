/*
 * A small replacement for the older JGraph class org.jgraph.layout.JGraphLayoutAlgorithm, which no
 * registry serves. A JGraph 5.13 layout from com.jgraph.layout computes the positions through a
 * JGraphFacade.
 */
package org.jgraph.layout;

import java.util.Arrays;
import java.util.HashSet;

import org.jgraph.JGraph;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;

/**
 * A named layout algorithm; toString() gives its name.
 */
public class JGraphLayoutAlgorithm {

    private final String name;

    private final JGraphLayout layout;

    public JGraphLayoutAlgorithm(String name, JGraphLayout layout) {
        this.name = name;
        this.layout = layout;
    }

    public String toString() {
        return name;
    }

    /**
     * Moves the vertices among cells to the positions the algorithm computes, as one undoable
     * edit of the graph's layout cache. The graph is moved back to the origin afterwards. Edges
     * lose the control points of earlier layouts, so their routers recompute them.
     * staticCells is the older signature's set of cells to leave in place; no caller passes any.
     */
    public static void applyLayout(JGraph graph, JGraphLayoutAlgorithm algorithm, Object[] cells, Object[] staticCells) {
        JGraphFacade facade = new JGraphFacade(graph);
        facade.setVerticesFilter(new HashSet(Arrays.asList(cells)));
        facade.resetControlPoints();
        algorithm.layout.run(facade);
        graph.getGraphLayoutCache().edit(facade.createNestedMap(true, true));
    }
}
