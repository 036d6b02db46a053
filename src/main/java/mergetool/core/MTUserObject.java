package mergetool.core;

import java.awt.Color;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import mergetool.ui.DiagramCellPropertyDialog;
import mergetool.ui.MergeTool;
import mergetool.ui.ViewCellPropertyDialog;
import mergetool.util.AnnotationColorAssigner;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

/**
 * User object of graph cells that holds the MergeTool-specific properties
 */

public class MTUserObject 
	implements Serializable, Cloneable
{
	
	/** Key for accessing UID property */
	public static final String keyUid = "uid";
	/** Key for accessing Name property */
	public static final String keyValue = "value";
	/** Key for accessing URL property */
	public static final String keyURI = "url";
	/** Key for accessing WidgetType property */
	public static final String keyWidgetType = "widgetType";
	/** Key for accessing MapsTo property */
	public static final String keyMapsTo = "mapsTo";
	/** Key for accessing priority property */
	public static final String keyPriority = "priority";
	/** Key for accessing annotation property */
	public static final String keyAnnotation = "annotation";
	
	/** Holds the properties of the graph cell  */
	protected Map properties;
	/** Properties dialog */
	protected transient JDialog propertyDlg;
	/** Table that defines properties in the Properties dialog */
	protected transient JTable table;
	/** Data model for the table */
	protected transient DefaultTableModel dataModel;
	
	public MTUserObject(){
		this("", null);
	}
	
    /**
     * Constructor for MTUserObject.
     * @param value the value shown on the widget
     * @param atts the initial properties
     */
    public MTUserObject(String value, Map atts) {
		if (atts==null) atts = new Hashtable();
		// The attributes are copied into a new Hashtable, so later puts don't reach the caller's
		// map.
		this.properties=new Hashtable(atts);
		// A null value keeps whatever value the map supplied.
		if (value != null) setValue( value );
		// Every object ends up with a uid. A missing one draws a fresh number from the project
		// manager, so even the no-arg constructor uses one up.
		if (getProperty(MTUserObject.keyUid)==null)
			putProperty(MTUserObject.keyUid, Integer.toString(MergeTool.getInstance().getProjectManager().getNextUid()));
		if (getProperty(MTUserObject.keyURI)==null)
			putProperty(MTUserObject.keyURI,"");
    }

    /**
     * Constructor for MTUserObject.
     * @param value the value shown on the widget
     */
    public MTUserObject(String value) {
        this(value, null);
    }
	
	/**
	 * Constructor for MTUserObject.
	 * @param atts
	 */
	public MTUserObject( Map atts) {
		this(null, atts);
	}

	/**
	 * Sets the value to be shown on the widget.
	 */
	public void setValue(Object value) 
	{
		putProperty( MTUserObject.keyValue, value);
	}

	/**
	 * Returns the property of the specifie key.
	 */
	public Object getProperty(Object key) 
	{
		return properties.get(key);
	}

	/**
	 * Sets the property for the passed-in key.  A null value will unset the property.
	 */
	public Object putProperty(Object key, Object value) 
	{
		// Hashtable rejects null values, so null means removal here.
		if (value != null) return properties.put(key, value);
		else return properties.remove(key);
	}

	/**
	 * Returns the Map of properties in this cell.
	 */
	public Map getProperties() 
	{
		// This is the live map; changes to it alter this object directly.
		return properties;
	}
	
	public void setProperties(Map newMap)
	{
		// Not copied: later puts write into the caller's map.
		properties = newMap;
	}
		
	public void showPropertyDialog(MTGraph graph, Object cell)
	{
		MergeTool mergeTool = MergeTool.getInstance();
		// Snapshot taken before the dialog, used to detect whether anything changed.
		Map tmp = new Hashtable(properties);
		if (mergeTool.getCurrentDocument() instanceof InterconnectionDocument) {
			DiagramCellPropertyDialog prop = new DiagramCellPropertyDialog(mergeTool, "Cell Properties", true, graph, (DefaultGraphCell)cell);
			prop.setLocationRelativeTo(null);
			prop.setVisible(true);
			// Cancel returns before any property is touched.
			if (prop.getExitStatus().equals("Cancel")) return;
			properties.put("value", prop.getComponentName());
			// Priority is stored only for vertices.
			if (graph.isVertex(cell)) { // only vertex has Priority
			    properties.put("priority", prop.getpriority());            
			}
			// only apply change when there is really change made:
			if (!tmp.equals(properties)) {
				Map nested = new Hashtable();
				Map change = new Hashtable();
				// Passing this object as the new value routes the in-place change through the
				// layout cache edit, so listeners see it.
				GraphConstants.setValue(change, this);
				nested.put(cell, change);
				graph.getGraphLayoutCache().edit(nested, null, null, null);
			}

		}
		else if (mergeTool.getCurrentDocument() instanceof MTDocument) {
			ViewCellPropertyDialog prop = new ViewCellPropertyDialog(mergeTool, "Cell Properties", true, graph, (DefaultGraphCell)cell);
			prop.setLocationRelativeTo(null);
			prop.setVisible(true);
		    if (prop.getExitStatus().equals("Cancel")) return;
		    properties.put("value", prop.getComponentName());
			properties.put("annotation", prop.getAnnotation());
			// only apply change when there is really change made:
			if (!tmp.equals(properties)) {
				Map nested = new Hashtable();
				Map change = new Hashtable();
				GraphConstants.setValue(change, this);
				if (graph.isVertex(cell)) {
					GraphConstants.setOpaque(change, true);
					GraphConstants.setBackground(change, AnnotationColorAssigner.getColorForAnnotation(prop.getAnnotation()));
				}
				else {
					// Edges annotated "proposed" are drawn black. Other annotations use the
					// assigner's colour.
					Color cl = (prop.getAnnotation().equals("proposed")? Color.BLACK : AnnotationColorAssigner.getColorForAnnotation(prop.getAnnotation()));
					GraphConstants.setLineColor(change, cl);
				}
				nested.put(cell, change);
				graph.getGraphLayoutCache().edit(nested, null, null, null);
			}
		}
	}
		
	/**
	 * Replaces the properties with the rows of the given table model and applies the change to the cell
	 */
	protected void apply(MTGraph graph, Object cell, TableModel model) {
		Map old = new Hashtable(properties);
		// Rows missing from the table are dropped, uid included.
		properties.clear();
		for(int i = 0; i < model.getRowCount(); i++)
			properties.put(model.getValueAt(i, 0), model.getValueAt(i, 1));
		// Check if the value has changed so that undoable edits 
		// can be created only if necess.
		if(!old.equals(properties)) {
			Map nested = new Hashtable();
			Map change = new Hashtable();
			Object value = getProperty(MTUserObject.keyValue);
			// Restored after the comparison, so a missing value alone still counts as a change.
			if (value == null)
				putProperty(MTUserObject.keyValue, "");
			GraphConstants.setValue(change, this);
			nested.put(cell, change);
			graph.getGraphLayoutCache().edit(nested, null, null, null);
		}
	}

	/**
	 * Clones the userobject with a copy of its properties
	 */
	@Override
	public Object clone() 
	{
		// Same uid as the original. The properties map is new, but its values are shared.
		MTUserObject clone = new MTUserObject(null, properties );
		return clone;
	}
	
	public Object cloneWithNewUid()
	{
		Hashtable newProperties = new Hashtable(properties);
		// Set before construction, so the constructor does not draw a second uid.
		newProperties.put(keyUid,Integer.toString(MergeTool.getInstance().getProjectManager().getNextUid()));
		MTUserObject clone = new MTUserObject(null, newProperties);
		return clone;
	}
	
	/**
	 * Returns the string representation of this object. If a value / name is defined for the object
	 * then it will be returned, otherwise <code>super.toString()</code> will be called
	 */
	public String toString() {
		Object value = properties.get( MTUserObject.keyValue );
		if (value != null) {
			return value.toString();
		}
		return super.toString();
	}
}
