/*
 * A document that stores a type string beside the MTDocument state and describes itself as a
 * diagram, using the inherited name field.
 */
package mergetool.core;

import java.net.URL;

import mergetool.ui.MergeTool;

import org.jgraph.graph.GraphModel;

public class InterconnectionDocument extends MTDocument
{
    /**
     * Set only in the constructor and read only by getType.
     */
    protected String type;

    public InterconnectionDocument(MergeTool mergeTool, String name, String type, URL file, MTGraph mtGraph, GraphModel model)
    {
        super(mergeTool, name, file, mtGraph, model);
        this.type = type;
    }

    @Override
    public String getComponentTypeAndName()
    {
        // String concatenation turns a null name into the text "null" rather than failing.
        return "diagram " + name;
    }

    public String getType()
    {
        return type;
    }
}
