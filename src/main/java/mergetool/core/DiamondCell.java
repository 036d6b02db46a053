/*
 * A graph cell that differs from DefaultGraphCell only by its class; the no-argument constructor
 * passes null, so the cell starts without a user object.
 */
package mergetool.core;

import org.jgraph.graph.DefaultGraphCell;

public class DiamondCell extends DefaultGraphCell
{
    /**
     * @see org.jgraph.graph.DefaultGraphCell#DefaultGraphCell()
     */
    public DiamondCell()
    {
        this(null);
    }
    
    /**
     * @see org.jgraph.graph.DefaultGraphCell#DefaultGraphCell(Object)
     */
    public DiamondCell(Object userObject)
    {
        super(userObject);
    }
}
