/*
 * A graph cell that differs from DefaultGraphCell only by its class; both constructors end in the
 * superclass constructor with a possibly null user object.
 */
package mergetool.core;

import org.jgraph.graph.DefaultGraphCell;

public class ImageCell extends DefaultGraphCell
{

    /**
     * @see org.jgraph.graph.DefaultGraphCell#DefaultGraphCell()
     */
    public ImageCell()
    {
        this(null);
    }

    /**
     * @see org.jgraph.graph.DefaultGraphCell#DefaultGraphCell(Object)
     */
    public ImageCell(Object userObject)
    {
        super(userObject);
    }
}
