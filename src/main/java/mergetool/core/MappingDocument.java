package mergetool.core;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import mergetool.action.AbstractActionFile;
import mergetool.serialization.MappingFileFormatXML;
import mergetool.ui.MergeTool;
import mergetool.util.resources.Translator;

import org.jgraph.JGraph;
import org.jgraph.event.GraphLayoutCacheEvent;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.GraphUndoManager;

/**
 * This class contains the view, implements the controller 
 * and part of the model (the mapping) for a document of type mapping
 */
public class MappingDocument 
	extends AbstractDocument
{
	/** filename of the document */
	protected URL file;
	/** name of the source view */
	protected String sourceView;
	/** name of the target view */
	protected String targetView;
	/** main panel that contains the actual mapping view (source, mapping list, target) */
	protected MappingPanel mappingPanel;
	/** Reference to the main class of the tool, called MergeTool.
	 * Mostly used to bootstrap, and to get access to various global properties */
	protected MergeTool mergeTool;
    /** Undo Manager */
	protected GraphUndoManager graphUndoManager;	
    /** Undo Handler */
	protected UndoHandler undoHandler;
	/** flags whether the document has been modified */
	protected boolean modified = false;
	/** flags whether the content of the document has been modified */
	protected boolean contentModified = false;
	/** whether measurements are metric */
	protected static boolean isMetric = true;
	/** whether the page ruler widget should be displayed in this document */
	protected static boolean showRuler = true;
	/** An action that is fired on resize if the scale is fitPage */
	protected Action fitAction;
    /** lookup string for finding nodes */
	protected String findPattern;
    /** last result of "find" procedure */
    protected Object lastFound;
	
	/**
	 * state variables read from the resource bundle.
	 */
	static {
		// new Boolean(String) is true only for "true", ignoring case. Any other text, or null,
		// gives false. These flags are shared by all documents.
		isMetric = new Boolean(Translator.getString("IsMetric")).booleanValue();
		showRuler = new Boolean(Translator.getString("ShowRuler")).booleanValue();
	}

	/**
	 * Constructs an instance of the various GUI elements, i.e. it places 
	 * a MappingPanel as the central GUI element in a BorderLayout. 
	 * It registers the listeners,
	 * and sets some of the properties from translate
	 */
	public MappingDocument(MergeTool mtool, String nm, URL _file, String srcView, String tgtView) {
		super(true);
		mergeTool  = mtool;
		name = nm;
		sourceView = srcView;
		targetView = tgtView;
		file = _file;
		undoHandler = new UndoHandler(this);
        // The undo handler must exist before it is attached to the source model below.
        graphUndoManager = createGraphUndoManager();  
		mappingPanel = new MappingPanel(this, mtool, srcView, tgtView);
		// Listeners go on both graphs, so changes in either refresh the title and actions.
		registerListeners(mappingPanel.getSourceGraph());
		registerListeners(mappingPanel.getTargetGraph());
		// Register the undo handler with the source graph's model
		mappingPanel.getSourceGraph().getModel().addUndoableEditListener(undoHandler);
		setLayout(new BorderLayout());
		add( mappingPanel, BorderLayout.CENTER );
		addComponentListener(this);
		update();
	}

	/**
	 * Returns the file where this document should be saved.
	 */
	public URL getFilename() {
		return file;
	}

	/**
	 * Sets the file where this document should be saved.
	 */
	public void setFilename(URL file) {
		this.file = file;
		updateFrameTitle();
	}
	
	/**
	 * Factory method to create a new GraphUndoManager. 
	 * This is used as the undoManager in the undoable edit listener.
	 * @return GraphUndoManager
	 */
	protected GraphUndoManager createGraphUndoManager() {
		return new GraphUndoManager();
	}

	public MTGraph getGraph() 
	{
		// Graph-level operations on this document act on the source graph only.
		return mappingPanel.getSourceGraph();
	}
	
	public GraphModel getModel()
	{
		return mappingPanel.getSourceGraph().getModel();
	}
	
	/**
	 * Returns the MTGraphUI used by this doc
	 * @return the graph ui
	 */
	protected MTGraphUI getGraphUI() {
		return (MTGraphUI)mappingPanel.getSourceGraph().getUI();
	}
	
	/**
	 * Returns the <code>GraphLayoutCache</code> 
	 * @see org.jgraph.graph.GraphLayoutCache
	 */
	public GraphLayoutCache getGraphLayoutCache() 
	{
		return mappingPanel.getSourceGraph().getGraphLayoutCache();
	}
	
	/**
	 * Registers the listeners
	 * @param graph the graph to be registered as listener
	 */
	protected void registerListeners(JGraph graph) 
	{
		graph.getSelectionModel().addGraphSelectionListener(this);
		graph.getModel().addGraphModelListener(this);
		graph.getGraphLayoutCache().addGraphLayoutCacheListener(this);
		graph.addPropertyChangeListener(this);
	}
	
	/**
	 * Un-registers the listeners
	 * @param graph the graph to be un-registered as listener
	 */
	protected void unregisterListeners(JGraph graph) 
	{
		graph.getSelectionModel().removeGraphSelectionListener(this);
		graph.getModel().removeGraphModelListener(this);
		graph.getGraphLayoutCache().removeGraphLayoutCacheListener(this);
		graph.removePropertyChangeListener(this);
	}
	
	/**
	 * Updates the frame title when the modification flag of this document is set
	 */
	public void setModified(boolean modif)
	{
		modified = modif;
		updateFrameTitle();
		mergeTool.update();
	}
	
	/**
	 * Updates the frame title when the modification flag of the content of the document is set.
	 * Differentiation between modified and contentModified as one refers to the content of the document, the other to the document window itself
	 */
	public void setContentModified(boolean modif)
	{
		contentModified = modif;
		updateFrameTitle();
		mergeTool.update();
	}

	/**
	 * Returns the main application title + name of this document + modification flag
	 */
	protected String getDocumentTitle()
	{
		String t = (file!=null) ? file.toString() : Translator.getString("NewGraph");
		// getDocumentTitle marks modification with " *", while getFrameTitle uses "*" without a
		// space.
		if( modified ) t += " *";
		return Translator.getString("Title") + " - " + t;
	}

	// Overrides superclass to update the bounds
	public void setScale( double s) 
	{
		// Clamped to [0.01, 16], e.g. 20 becomes 16. Both graphs keep the same scale, then the fit
		// action is rerun.
		s = Math.max(Math.min(s, 16), 0.01);
		mappingPanel.getSourceGraph().setScale( s );
		mappingPanel.getTargetGraph().setScale( s );
		componentResized( null );
	}

	/* not implemented */
	public void setSelectionAttributes(Map change)
	{}

	/* not implemented */
	public void setSelectionAttributesFilterLoops(Map change)
	{}

	/* not implemented */
	public void setFontSizeForSelection(float fontSize)
	{
	}

	/* not implemented */
	public void setFontStyleForSelection(int fontStyle)
	{
	}

	/* not implemented */
	public void setFontNameForSelection(String fontName)
	{
	}

	/* not implemented */
	public int print(Graphics g, PageFormat pF, int pN) 
	{
		return 0;
	}

	/**
	 * Sets the action that is fired when this component is resized
	 */ 
	public void setResizeAction( AbstractAction action )
	{
		this.fitAction = action;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {}

	/**
	 * Performs a call to the fitAction.actionPerformed() if the component is 
	 * resized. The fitAction is set in setResizeAction.
	 */ 
	public void componentResized(ComponentEvent e) 
	{
		// The fit action receives a null event.
		if( fitAction != null )
			fitAction.actionPerformed( null );
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) 
	{
		// Showing the component refits it just like a resize.
		componentResized(e);
	}	

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// update() dereferences mergeTool, so events are ignored while it is null.
		if( mergeTool != null )
			update();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.GraphSelectionListener#valueChanged(javax.swing.event.GraphSelectionEvent)
	 */
	public void valueChanged(GraphSelectionEvent e) {
		update();
	}

    
	/* (non-Javadoc)
	 * @see org.jgraph.event.GraphLayoutCacheListener#graphLayoutCacheChanged(org.jgraph.event.GraphLayoutCacheEvent)
	 */
	public void graphLayoutCacheChanged(GraphLayoutCacheEvent e) {
		// Sets only the window flag and skips setModified. contentModified is untouched, so
		// close() will not prompt for layout changes alone.
		modified = true;
		update();    
	}

	/* (non-Javadoc)
	 * @see org.jgraph.event.GraphModelListener#graphChanged(org.jgraph.event.GraphModelEvent)
	 */
	public void graphChanged(GraphModelEvent e) {
		// Model changes likewise leave contentModified alone.
		modified = true;
		update();
	}
    
	/**
	* Updates the frame title, enables/disables actions, populates 
	* the status bar and sets various other GUI elements depending on the environment.
	*/
	protected void update()
	{
		updateFrameTitle();
		mergeTool.update();
	}

	public GraphUndoManager getGraphUndoManager()
	{
		return graphUndoManager;
	}
    
	/**
	 * Sets the graphUndoManager
	 * @param manager the new graphUndoManager
	 */
	public void setGraphUndoManager(GraphUndoManager manager)
	{
		graphUndoManager = manager;
	}
    
	public void resetGraphUndoManager()
	{
		// Clears all undo and redo history.
		graphUndoManager.discardAllEdits();
	}
    
	public MergeTool getMergeTool(){
		return mergeTool;
	}
	public void setMergeTool(MergeTool mergeTool) {
		this.mergeTool = mergeTool;
	}

	/**
	 * Returns the source graph object of the mapping document
	 */
	public MTGraph getSourceGraph() 
	{
		return mappingPanel.getSourceGraph();
	}
	
	/**
	 * Returns the target graph object of the mapping document
	 */
	public MTGraph getTargetGraph() 
	{
		return mappingPanel.getTargetGraph();
	}

	public String getSourceView() {
		return sourceView;
	}
	
	public String getTargetView() {
		return targetView;
	}
	
	/**
	 * Saves this mapping through the XML wrapper. Without a file (Save As) the user picks one
	 * first; cancelling saves nothing.
	 */
	public void save() {
		try { 
			if (file == null) {
				String path = AbstractActionFile.saveDialog(mergeTool, Translator.getString("Component.FileSave.Text"), "xml", "Mapping");
				if (path == null) return;
				setFilename(new File(path).toURL());
			}
			MappingFileFormatXML.write(this);
			// The flag is cleared only if the write succeeds. The tool is refreshed either way.
			setContentModified(false);
		}
		catch (Exception ex) { JOptionPane.showMessageDialog( mergeTool, ex.getLocalizedMessage(), Translator.getString("Error"), JOptionPane.ERROR_MESSAGE); }
		finally { mergeTool.update(); mergeTool.invalidate(); }
	}
	
	/**
	 * Closes this document.
	 * <p>
	 * Check whether the content of this doc has been modified and thus propose to save it
	 * @return a boolean value indicating whether the document has been closed (true) or whether the user chose to cancel the closing operation (false)
	 */
	public boolean close(boolean question)
	{
		// r starts at YES_OPTION, so with question false modified content is saved without asking.
		int r = JOptionPane.YES_OPTION;
		
		if (contentModified) {
			if (question) {
				r = JOptionPane.showConfirmDialog( mergeTool.getFrame(), "Save changes to " + name + "?", Translator.getString("Title"), JOptionPane.YES_NO_CANCEL_OPTION);
			}
			// Yes saves and closes, unless the save fails or is cancelled, No closes without saving.
			// Cancel or dismissing the dialog returns false.
			if (r==JOptionPane.YES_OPTION) { this.save(); return !contentModified; }
			else if (r==JOptionPane.NO_OPTION) return true;
		}
		else return true;
		return false;
	}
	
	/**
	 * Returns "mapping"+name of this doc
	 */
	public String getComponentTypeAndName()
	{
		return "mapping "+name;
	}
	
	/**
	 * Returns the string used as a template for the "Find" operation
	 */
	public String getFindPattern() {
		return findPattern;
	}
	public void setFindPattern(String findPattern) {
		this.findPattern = findPattern;
	}
	
	/**
	 * Returns the node found by the last call of the "Find" operation
	 */
	public Object getLastFound() {
		return lastFound;
	}
	public void setLastFound(Object lastFound) {
		this.lastFound = lastFound;
	}
    
	/**
	 * Updates the title of this document
	 */
	protected void updateFrameTitle() {}
	
	/**
	 * Returns the frame title built from the file name and the modification flag
	 */
	public String getFrameTitle() {
		return (file == null ? Translator.getString("NewGraph") : file.toString()) + (modified ? "*" : "");
	}
}
