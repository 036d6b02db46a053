package mergetool.core;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.print.Printable;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import mergetool.ui.MergeTool;

import org.jgraph.event.GraphLayoutCacheListener;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphUndoManager;

/**
 * Document panel that listens to its graph's selection, model and layout cache, and to its own
 * component events so a resize can refit the graph.
 */
public abstract class AbstractDocument extends JPanel implements GraphSelectionListener, ComponentListener, Printable, GraphModelListener, PropertyChangeListener, GraphLayoutCacheListener
{
    /**
     * A simple action for fitting the Graph Component to it's surrounding window.
     */
    protected Action fitAction;
    
    /**
     * The name of the panel.
     */
    protected String name;
    
    /**
     * Package-private, so only classes in mergetool.core can subclass it.
     */
    AbstractDocument(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
    }
    
    public abstract URL getFilename();
    
    public abstract MTGraph getGraph();
    
    public abstract void setFilename(URL url);
    
    public abstract void setModified(boolean isModified);
    
    public abstract MergeTool getMergeTool();
    
    public abstract GraphUndoManager getGraphUndoManager();
    
    public abstract void setSelectionAttributes(Map atts);
    
    public abstract void setSelectionAttributesFilterLoops(Map atts);
    
    /**
     * Saves changes in the JGraph, and it's underlying
     * data structures.
     * 
     */
    public abstract void save();
    
    /**
     * Prepares the document for being closed by making
     * sure all changes to the model and graph are saved.
     * Returns false if the closing process is cancelled
     * at some point.
     * @param check apply check
     * 
     * @return Whether the closing went ahead
     */
    public abstract boolean close(boolean check);
    
    public abstract void setScale(double scale);
    
    public abstract GraphLayoutCache getGraphLayoutCache();
    
    public abstract void setFontSizeForSelection(float size);
    
    public abstract void setFontStyleForSelection(int style);
    
    public abstract void setFontNameForSelection(String font);
    
    public abstract String getComponentTypeAndName();

    /**
     * Sets the action that is fired when the component is resized.
     */
    public void setResizeAction(AbstractAction action)
    {
        this.fitAction = action;
    }
    
    /**
     * Unused abstract function from the ComponentListener.
     * 
     */
    public void componentHidden(ComponentEvent arg0) {
        // Not used
        
    }
    
    /**
     * Unused abstract function from the ComponentListener.
     * 
     */
    public void componentMoved(ComponentEvent arg0) {
        // Not used
        
    }
    
    /**
     * This function resizes the content of the
     * GraphComponent to the size of the window.
     * fitAction is fired.
     */
    public void componentResized(ComponentEvent arg0) {
        // fitAction stays null until setResizeAction is called, so resize events before that are
        // ignored.
        if (fitAction != null)
        {
            // The action is passed a null event, so any action installed here must not read its
            // ActionEvent.
            fitAction.actionPerformed(null);
        }
        
    }
    
    /**
     * @param arg0 the ComponentEvent
     */
    public void componentShown(ComponentEvent arg0) {
        // Showing the panel refits the graph in the same way a resize does.
        componentResized(arg0);
    }
    
    /**
     * Returns the name associated with this document.
     */
    public String getComponentName()
    {
        return name;
    }

}
