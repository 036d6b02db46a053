/*
 * Checks that each layout applied through ToolsLayout.applyLayout separates nodes that start on
 * top of one another, and that a later layout replaces the edge points a Sugiyama layout left. The
 * helper insert builds three 90 by 30 nodes stacked at the origin, each with one port. It then
 * wires edges between them from a flat list of node index pairs. The field graph and the array v
 * are shared state: insert fills v, and each test reads bounds or edge views for those cells after
 * the layout runs.
 */
package mergetool.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import mergetool.core.MTGraph;
import mergetool.core.MTGraphModel;
import mergetool.ui.LayoutAlgorithmSelectorDialog;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.junit.Test;

/**
 * Each layout the chooser offers moves the cells of a graph whose nodes all start at the origin.
 */
public class ToolsLayoutTest {

    /**
     * The first test replaces this graph for each layout; the second test uses this initial one.
     */
    MTGraph graph = new MTGraph(new MTGraphModel());
    /**
     * Holds the three nodes of the last insert call, and the assertions look up bounds by these
     * references.
     */
    DefaultGraphCell[] v = new DefaultGraphCell[3];

    /** Inserts the three nodes, all at the origin, and an edge for each pair of node indices. */
    DefaultEdge[] insert(int... pairs) {
        // Raw map keyed by cell, holding each node's attribute map; it is handed to the model
        // insert below.
        Map attributes = new HashMap();
        ConnectionSet cs = new ConnectionSet();
        for (int i = 0; i < 3; i++) {
            v[i] = new DefaultGraphCell("n" + i);
            // The port is each node's only child, which is what getChildAt(0) in the edge loop
            // connects to.
            v[i].add(new DefaultPort());
            AttributeMap map = new AttributeMap();
            GraphConstants.setBounds(map, new Rectangle2D.Double(0, 0, 90, 30));
            attributes.put(v[i], map);
        }
        // Pairs are read two at a time, so insert(0, 1, 0, 2) gives two edges: node 0 to node 1
        // and node 0 to node 2; an odd trailing index is dropped by the integer division.
        DefaultEdge[] edges = new DefaultEdge[pairs.length / 2];
        for (int i = 0; i < edges.length; i++) {
            edges[i] = new DefaultEdge();
            cs.connect(edges[i], v[pairs[2 * i]].getChildAt(0), v[pairs[2 * i + 1]].getChildAt(0));
        }
        // Nodes and edges go in as two inserts that share the same connection set; only the node
        // insert carries attributes, the nodes' bounds.
        graph.getModel().insert(v, attributes, cs, null, null);
        graph.getModel().insert(edges, null, cs, null, null);
        return edges;
    }

    @Test
    public void everyOfferedLayoutSpreadsTheNodes() {
        for (String layout : LayoutAlgorithmSelectorDialog.availableLayouts) {
            // A fresh graph for each layout keeps one layout's positions from carrying into the
            // next; insert then refills v.
            graph = new MTGraph(new MTGraphModel());
            insert(0, 1, 0, 2);

            ToolsLayout.applyLayout(graph, layout);

            // Each unordered pair is checked once (0-1, 0-2, 1-2); all nodes start on the same
            // rectangle, so a pair left overlapping fails with the layout's name as the message.
            for (int i = 0; i < 3; i++) {
                for (int j = i + 1; j < 3; j++) {
                    assertFalse(layout, graph.getCellBounds(v[i]).intersects(graph.getCellBounds(v[j])));
                }
            }
        }
    }

    @Test
    public void aLaterLayoutDropsTheEdgeBendsOfAnEarlierOne() {
        // The edges form a triangle, and index 2 picks the edge from node 0 to node 2, the one the
        // assertion message says Sugiyama bends across a rank.
        DefaultEdge across = insert(0, 1, 1, 2, 0, 2)[2];
        ToolsLayout.applyLayout(graph, "Sugiyama");
        // getMapping with false looks up the existing view without creating one.
        EdgeView view = (EdgeView) graph.getGraphLayoutCache().getMapping(across, false);
        // More than two points means there are control points between the two ends.
        assertTrue("Sugiyama bends the edge across a rank", view.getPointCount() > 2);

        ToolsLayout.applyLayout(graph, "Radial Tree");
        // Two points leaves only the source and target ends after the radial tree layout.
        assertEquals(2, ((EdgeView) graph.getGraphLayoutCache().getMapping(across, false)).getPointCount());
    }
}
