package mergetool.core;

import org.jgraph.graph.DefaultGraphCell;

/**
 * A vertex type known only by its class. It adds no state.
 */
public class RoundRectangleCell extends DefaultGraphCell {
 
  public RoundRectangleCell() {
	  this(null);
  }

  /*
  * Constructs a vertex with the specified user object.
  */
  public RoundRectangleCell(Object userObject) {
    super(userObject);
  }

}
