/*
 * A graph cell that GraphBuilder creates for nodes of type Attribute, attaching ports at
 * ellipse-shaped offsets; otherwise it behaves like DefaultGraphCell.
 */
package mergetool.core;

import org.jgraph.graph.DefaultGraphCell;

public class EllipseCell extends DefaultGraphCell
{

    /**
     * @see org.jgraph.graph.DefaultGraphCell#DefaultGraphCell()
     */
    public EllipseCell()
    {
        this(null);
    }

    /**
     * @see org.jgraph.graph.DefaultGraphCell#DefaultGraphCell(Object)
     */    
    public EllipseCell(Object userObject)
    {
        super(userObject);
    }
}
