package mergetool.core;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;

/**
 * Graph model of views and diagrams. Every cell carries an MTUserObject: an in-place label
 * edit sets the object's value instead of replacing the object with the typed string, and a
 * cloned (pasted) cell gets a copy of the object with a fresh uid.
 */
public class MTGraphModel extends DefaultGraphModel
{
    public MTGraphModel()
    {
        super();
    }

    /**
     * A string for a cell holding an MTUserObject becomes the object's value; the old value
     * is returned so that undo sets it back the same way. Anything else is stored as usual.
     */
    public Object valueForCellChanged(Object cell, Object newValue)
    {
        if (newValue instanceof String && cell instanceof DefaultGraphCell
                && ((DefaultGraphCell)cell).getUserObject() instanceof MTUserObject)
        {
            MTUserObject userObject = (MTUserObject)((DefaultGraphCell)cell).getUserObject();
            Object old = userObject.getProperty(MTUserObject.keyValue);
            userObject.setValue(newValue);
            return (old == null) ? "" : old;
        }
        return super.valueForCellChanged(cell, newValue);
    }

    /**
     * Clones of cells (copy and paste) get their own uid.
     */
    protected Object cloneUserObject(Object userObject)
    {
        if (userObject instanceof MTUserObject)
            return ((MTUserObject)userObject).cloneWithNewUid();
        return super.cloneUserObject(userObject);
    }
}
