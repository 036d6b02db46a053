package mergetool.core;

import org.jgraph.graph.DefaultGraphCell;

/**
 * A vertex type known only by its class. It adds no state.
 */
public class RhombusCell extends DefaultGraphCell {
 
  public RhombusCell() {
	  this(null);
  }

  /*
  * Constructs a vertex with the specified user object.
  */
  public RhombusCell(Object userObject) {
    super(userObject);
  }

}
