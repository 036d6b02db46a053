package mergetool.core;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import mergetool.action.AbstractActionFile;
import mergetool.logic.entities.TraceGraph;
import mergetool.logic.entities.TraceabilityInfoObject;
import mergetool.serialization.DefaultGraphModelFileFormatXML;
import mergetool.serialization.TraceabilityFileFormatXML;
import mergetool.ui.MergeTool;
import mergetool.util.ElementFilter;
import mergetool.util.resources.Translator;

import org.jgraph.JGraph;
import org.jgraph.event.GraphLayoutCacheEvent;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.GraphUndoManager;

/**
 * This class contains the view, implements the controller 
 * and part of the model for a document of type view (and, through
 * InterconnectionDocument, of type diagram)
 */
public class MTDocument 
	extends AbstractDocument
{
	/** filename of the document */
	protected URL file;
	/** the graph shown by this document */
	protected MTGraph graph;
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
	/** small graph showing the whole graph scaled to fit, shown by the left splitter */
	protected JGraph overview;

	/**
	 * Places the graph in a scroll pane as the central GUI element in a BorderLayout,
	 * registers the listeners and the undo handler, and builds the overview.
	 */
	public MTDocument(MergeTool mtool, String nm, URL _file, MTGraph mtGraph, GraphModel model) {
		super(true);
		mergeTool = mtool;
		name = nm;
		file = _file;
		graph = mtGraph;
		if (model != null && graph.getModel() != model)
			graph.setModel(model);
		undoHandler = new UndoHandler(this);
		graphUndoManager = new GraphUndoManager();
		overview = createOverview();
		registerListeners(graph);
		graph.getModel().addUndoableEditListener(undoHandler);
		setLayout(new BorderLayout());
		add(new JScrollPane(graph), BorderLayout.CENTER);
		addComponentListener(this);
		update();
	}

	/**
	 * Creates the overview: a disabled graph sharing this graph's model and layout cache,
	 * scaled to fit its size whenever it is resized.
	 */
	protected JGraph createOverview() {
		JGraph view = new JGraph(graph.getModel(), graph.getGraphLayoutCache());
		view.setEnabled(false);
		view.setAntiAliased(true);
		view.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				fitOverview();
			}
		});
		return view;
	}

	/**
	 * Scales the overview so that the whole drawing, from the origin, fits its size.
	 */
	protected void fitOverview() {
		Rectangle2D r = overview.getCellBounds(overview.getRoots());
		if (r == null || overview.getWidth() <= 0 || overview.getHeight() <= 0) return;
		double s = Math.min(overview.getWidth() / (r.getMaxX() + 10), overview.getHeight() / (r.getMaxY() + 10));
		overview.setScale(Math.min(s, 1));
	}

	/**
	 * Returns the overview of this document's graph.
	 */
	public JComponent getOverview() {
		return overview;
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
	}
	
	public MTGraph getGraph() 
	{
		return graph;
	}
	
	/**
	 * Returns the <code>GraphLayoutCache</code> 
	 * @see org.jgraph.graph.GraphLayoutCache
	 */
	public GraphLayoutCache getGraphLayoutCache() 
	{
		return graph.getGraphLayoutCache();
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
	 * Sets the modification flag of this document and refreshes the actions
	 */
	public void setModified(boolean modif)
	{
		modified = modif;
		mergeTool.update();
	}
	
	/**
	 * Sets the flag telling whether the content differs from the saved file, and refreshes
	 * the actions. close offers to save only when it is set.
	 */
	public void setContentModified(boolean modif)
	{
		contentModified = modif;
		mergeTool.update();
	}

	// Overrides superclass to update the bounds
	public void setScale( double s) 
	{
		s = Math.max(Math.min(s, 16), 0.01);
		graph.setScale( s );
		componentResized( null );
	}

	/**
	 * Applies the attributes to the selected cells and their members, through the layout
	 * cache so the change can be undone.
	 */
	public void setSelectionAttributes(Map change)
	{
		Object[] cells = DefaultGraphModel.getDescendants(graph.getModel(), graph.getSelectionCells()).toArray();
		editCells(cells, change);
	}

	/**
	 * Applies the attributes to the selected edges, leaving out the loops on a single port.
	 */
	public void setSelectionAttributesFilterLoops(Map change)
	{
		Object[] cells = DefaultGraphModel.getDescendants(graph.getModel(), graph.getSelectionCells()).toArray();
		cells = ElementFilter.filterSinglePortLoops(graph, ElementFilter.filterAllButEdges(graph, cells));
		editCells(cells, change);
	}

	/** Gives each cell (ports aside) a copy of the attributes, in one edit. */
	protected void editCells(Object[] cells, Map change)
	{
		Map nested = new Hashtable();
		for (int i = 0; i < cells.length; i++)
			if (!graph.getModel().isPort(cells[i]))
				nested.put(cells[i], new AttributeMap(change));
		if (!nested.isEmpty())
			graph.getGraphLayoutCache().edit(nested, null, null, null);
	}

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

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if( mergeTool != null )
			update();
	}

	/**
	 * Updates the actions and, for a view with a traceability file, the Projections panes.
	 */
	public void valueChanged(GraphSelectionEvent e) {
		showTraceability();
		update();
	}

	/**
	 * When exactly one element of a merged view is selected, fills the detailed and the
	 * overview Projections panes with its trace, read from the view's traceability file.
	 */
	protected void showTraceability() {
		Object[] cells = graph.getSelectionCells();
		if (cells == null || cells.length != 1 || !(cells[0] instanceof DefaultGraphCell)) return;
		Object userObject = ((DefaultGraphCell)cells[0]).getUserObject();
		if (!(userObject instanceof MTUserObject)) return;
		File traceFile = new File(mergeTool.getProjectManager().getAbsolutePath(name + ".TraceInfo", "xml"));
		if (!traceFile.exists()) return;
		String uid = (String)((MTUserObject)userObject).getProperty(MTUserObject.keyUid);
		try {
			TraceabilityInfoObject info = TraceabilityFileFormatXML.read(traceFile.toURL());
			TraceGraph trace = info.getTrace(uid);
			if (trace == null) return;
			mergeTool.populateTraceabilityPane(trace.generateHTML(name, uid));
			mergeTool.populateTraceabilityPaneAbstract(trace.generateHTMLAbstract(info.getDiagramName(), name, uid));
		}
		catch (Exception ex) {
			mergeTool.log("Could not read the traceability file of " + name + ": " + ex.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see org.jgraph.event.GraphLayoutCacheListener#graphLayoutCacheChanged(org.jgraph.event.GraphLayoutCacheEvent)
	 */
	public void graphLayoutCacheChanged(GraphLayoutCacheEvent e) {
		modified = true;
		contentModified = true;
		update();    
	}

	/* (non-Javadoc)
	 * @see org.jgraph.event.GraphModelListener#graphChanged(org.jgraph.event.GraphModelEvent)
	 */
	public void graphChanged(GraphModelEvent e) {
		modified = true;
		contentModified = true;
		// refits the overview on screen once the layout cache has taken the change in
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { if (overview.isShowing()) fitOverview(); }
		});
		update();
	}
    
	/**
	* Enables/disables the actions.
	*/
	protected void update()
	{
		mergeTool.update();
	}

	public GraphUndoManager getGraphUndoManager()
	{
		return graphUndoManager;
	}
    
	public MergeTool getMergeTool(){
		return mergeTool;
	}

	/**
	 * Saves the graph through the XML wrapper. Without a file (Save As) the user picks one
	 * first; cancelling saves nothing.
	 */
	public void save() {
		try { 
			if (file == null) {
				String path = AbstractActionFile.saveDialog(mergeTool, Translator.getString("Component.FileSave.Text"), "xml", "View");
				if (path == null) return;
				setFilename(new File(path).toURL());
			}
			DefaultGraphModelFileFormatXML.instance().write(file, graph, graph.getModel());
			modified = false;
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
		int r = JOptionPane.YES_OPTION;
		
		if (contentModified) {
			if (question) {
				r = JOptionPane.showConfirmDialog( mergeTool.getFrame(), "Save changes to " + name + "?", Translator.getString("Title"), JOptionPane.YES_NO_CANCEL_OPTION);
			}
			if (r==JOptionPane.YES_OPTION) { this.save(); return !contentModified; }
			else if (r==JOptionPane.NO_OPTION) return true;
		}
		else return true;
		return false;
	}
	
	/**
	 * Returns "view "+name of this doc
	 */
	public String getComponentTypeAndName()
	{
		return "view "+name;
	}
}
