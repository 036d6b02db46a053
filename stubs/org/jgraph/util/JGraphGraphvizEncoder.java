/*
 * A small replacement for the older JGraph class org.jgraph.util.JGraphGraphvizEncoder, which no
 * registry serves. It reads the cells through JGraph 5.13's graph model and labels them through
 * JGraph.convertValueToString.
 */
package org.jgraph.util;

import java.util.HashMap;
import java.util.Map;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphModel;

/**
 * Writes cells of a graph as Graphviz dot text.
 */
public class JGraphGraphvizEncoder {

    /**
     * Returns a digraph with a node for each vertex among cells, labelled as the graph shows it,
     * and an arrow for each edge among cells whose ports belong to two of those vertices. Ports,
     * and groups (cells holding more than ports), are not written themselves.
     */
    public static String encode(JGraph graph, Object[] cells) {
        GraphModel model = graph.getModel();
        Map ids = new HashMap();
        StringBuffer nodes = new StringBuffer();
        StringBuffer edges = new StringBuffer();
        for (int i = 0; i < cells.length; i++) {
            Object cell = cells[i];
            if (model.isEdge(cell) || model.isPort(cell) || isGroup(model, cell)) {
                continue;
            }
            String id = "n" + ids.size();
            ids.put(cell, id);
            nodes.append("  " + id + " [label=" + quote(graph.convertValueToString(cell)) + "];\n");
        }
        for (int i = 0; i < cells.length; i++) {
            Object edge = cells[i];
            if (!model.isEdge(edge)) {
                continue;
            }
            Object source = ids.get(model.getParent(model.getSource(edge)));
            Object target = ids.get(model.getParent(model.getTarget(edge)));
            if (source != null && target != null) {
                edges.append("  " + source + " -> " + target + " [label=" + quote(graph.convertValueToString(edge)) + "];\n");
            }
        }
        return "digraph G {\n  node [shape=box];\n" + nodes + edges + "}\n";
    }

    private static boolean isGroup(GraphModel model, Object cell) {
        for (int i = 0; i < model.getChildCount(cell); i++) {
            if (!model.isPort(model.getChild(cell, i))) {
                return true;
            }
        }
        return false;
    }

    private static String quote(String text) {
        if (text == null) {
            text = "";
        }
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
