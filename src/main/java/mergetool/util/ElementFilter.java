package mergetool.util;

import java.util.Vector;

import mergetool.core.MTGraph;

import org.jgraph.graph.DefaultPort;

/**
 * This class contains static methods to filter graph elements (nodes and edges (cells)) of special
 * types.
 * 
 */
public class ElementFilter {

  /**
   * This method filters a set of cells and return a set of cells but without nodes.
   * 
   * @param cells
   * @return the filtered set
   */
  public static Object[] filterAllButEdges(MTGraph graph, Object[] cells) {
    Vector vec = new Vector(cells.length);
    for (int i = 0; i < cells.length; i++) {
      if (graph.isEdge(cells[i])) {
        vec.add(cells[i]);
      }
    }
    return vec.toArray();
  }

  /**
   * This method filters a set of cells and return a set of cells but without a single port loop
   * 
   * @param cells
   * @return the filtered set
   */
  public static Object[] filterSinglePortLoops(MTGraph graph, Object[] cells) {
    // Nodes are always kept, in input order. An edge is dropped only when its source and target
    // are the same port object.
    Vector vec = new Vector(cells.length);
    for (int i = 0; i < cells.length; i++) {
      if (!graph.isEdge(cells[i])) {
        vec.add(cells[i]);
      } else {
        // Assumes the model's ports are DefaultPort instances; any other port type throws
        // ClassCastException.
        DefaultPort sourcePort = (DefaultPort) graph.getModel().getSource(cells[i]);
        DefaultPort targetPort = (DefaultPort) graph.getModel().getTarget(cells[i]);
        // Edges with a missing end are kept, since they cannot form a loop.
        if (sourcePort == null || targetPort == null || sourcePort != targetPort) {
          vec.add(cells[i]);
        }
      }
    }
    return vec.toArray();
  }
}
