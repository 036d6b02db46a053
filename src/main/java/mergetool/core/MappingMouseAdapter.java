/*
 * Turns clicks on the two mapping graphs into mappings. A left click on a source cell selects it
 * with a thick pink outline, and a left click on a target cell then stores that target in the
 * source cell's "mapsTo" property if both cells have the same "widgetType". A right click on the
 * source graph clears the selected cell's mapping. Selection state lives in the shared
 * MappingPanel (the selected cell and the saved outline color), so the source and target instances
 * cooperate through it. Clearing highlights also resets the companion MappingMouseMotionAdapter's
 * remembered cell so hovering works again.
 */
package mergetool.core;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mergetool.util.resources.Translator;

import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

public class MappingMouseAdapter extends MouseAdapter {

  MappingPanel adaptee;
  MTGraph graph;
  boolean isSource;

  MappingMouseAdapter(MappingPanel adaptee, boolean isSource) {
    this.adaptee = adaptee;
    this.isSource = isSource;
    // The source instance watches the source graph and the target instance the target graph; the
    // selected cell is always a source cell.
    graph = (isSource)?adaptee.getSourceGraph():adaptee.getTargetGraph();
  }
  public synchronized void mousePressed(MouseEvent e) {
    // The right button or popup trigger on the source graph removes the selected cell's mapping,
    // and does nothing when no cell is selected.
    if (isSource && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))) {
      //eliminate mapping
      if (adaptee.getSelectedCell() == null) return;
      MTUserObject srcObject = (MTUserObject) adaptee.getSelectedCell().getUserObject();
      // The clone, not the object already in the cell, gets the change and is passed as the cell's
      // new value through the layout cache's edit, so the update is made as a model edit.
      MTUserObject srcObjectClone = (MTUserObject)srcObject.clone();
      srcObjectClone.putProperty("mapsTo",null);
      Map nested = new Hashtable();
      Map transport = new Hashtable();
      GraphConstants.setValue(transport, srcObjectClone);
      nested.put(adaptee.getSelectedCell(), transport);
      adaptee.getSourceGraph().getGraphLayoutCache().edit(nested, null, null, null);
      //mark document dirty
      adaptee.getMappingDocument().setContentModified(true);
      // Unselecting also restores the cell's outline; it needs a selected cell, which is why the
      // null check above must come first.
      cancelSelection();
      return;
    }

    // Only the left button selects or maps; other buttons are ignored on both graphs.
    if (! SwingUtilities.isLeftMouseButton(e)) return;
    // Select Cell
    int x = e.getX(), y = e.getY();
    Hashtable map = new Hashtable();
    DefaultGraphCell cell = (DefaultGraphCell)graph.getFirstCellForLocation(x, y);
    if (isSource) {
      // Clearing target highlights first drops any hover highlight left from an earlier selection.
      clearAllHighlight(adaptee.getTargetGraph());
      //cancel selection
      if (adaptee.getSelectedCell() != null) {
        cancelSelection();
        adaptee.setSelectedCell(null);
      }
      // Clicking empty source space leaves nothing selected.
      if (cell == null) return;
      GraphConstants.setLineWidth(map,3f);
      if (cell instanceof DefaultEdge) {
        // The current color is saved so cancelSelection can restore it; setRevertTo stores black
        // when the cell has no such attribute.
        adaptee.setRevertTo((Color)(cell.getAttributes().get("linecolor")));
        GraphConstants.setLineColor(map, Color.PINK);
      }
      else {
        adaptee.setRevertTo((Color)(cell.getAttributes().get("bordercolor")));
        GraphConstants.setBorderColor(map, Color.PINK);
      }
      // Only the view changes, not the model, so the highlight is not a document edit;
      // cellViewsChanged makes the graph repaint it.
      CellView cellView = graph.getGraphLayoutCache().getMapping(cell, false);
      cellView.changeAttributes(graph.getGraphLayoutCache(), map);
      graph.getGraphLayoutCache().cellViewsChanged(new CellView[]{cellView});
      adaptee.setSelectedCell(cell);
    }
    else {
      // A target click needs a cell under the mouse and a selected source cell; otherwise it does
      // nothing.
      if (cell == null) return;
      if (adaptee.getSelectedCell() != null) {
        //check if the two cells have the same type...
        MTUserObject srcObject = (MTUserObject) adaptee.getSelectedCell().getUserObject();
        MTUserObject tgtObject = (MTUserObject) cell.getUserObject();
        String srcType = (String) srcObject.getProperty("widgetType");
        String tgtType = (String) tgtObject.getProperty("widgetType");
        // Example: a source cell with widgetType "button" can map only to a target cell whose
        // widgetType is also "button"; a mismatch shows the error dialog and still ends the
        // selection.
        if (srcType.equals(tgtType)) {
          //update source cell's MTUserObject with the new properties
          MTUserObject srcObjectClone = (MTUserObject)srcObject.clone();
          srcObjectClone.putProperty("mapsTo",cell);
          Map nested = new Hashtable();
          Map transport = new Hashtable();
          GraphConstants.setValue(transport, srcObjectClone);
          nested.put(adaptee.getSelectedCell(), transport);
          adaptee.getSourceGraph().getGraphLayoutCache().edit(nested, null, null, null);
          //mark document dirty
          adaptee.getMappingDocument().setContentModified(true);
        }
        else {
          JOptionPane.showMessageDialog(adaptee.getMergeTool(),
            "Type mismatch: the source and target elements are of different types",
            Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
        }
        //done with mapping for this item
        cancelSelection();
      }
    }
  }
  /**
   * Leaving the source graph with nothing selected clears hover highlights there, while a
   * selection's outline is kept; leaving either graph clears target highlights.
   */
  public synchronized void mouseExited(MouseEvent e) {
    if (isSource) {
      if (adaptee.getSelectedCell() == null) clearAllHighlight(adaptee.getSourceGraph());
    }
    clearAllHighlight(adaptee.getTargetGraph());
  }
  /**
   * Resets every view in the given graph to width 1, which removes any highlight, but leaves line
   * and border colors untouched.
   */
  private void clearAllHighlight(MTGraph graph) {
    Hashtable map = new Hashtable();
    GraphConstants.setLineWidth(map,1f);
    CellView[] allCellViews = graph.getGraphLayoutCache().getCellViews();
    for (int i = 0; i < allCellViews.length; i++) allCellViews[i].changeAttributes(graph.getGraphLayoutCache(), map);
    graph.getGraphLayoutCache().cellViewsChanged(allCellViews);
    forgetHover(graph);
  }
  /**
   * Tells the graph's hover adapter that its highlight is gone, so it highlights the same cell
   * again.
   */
  private void forgetHover(MTGraph graph) {
    MouseMotionListener[] listeners = graph.getMouseMotionListeners();
    for (int i = 0; i < listeners.length; i++)
      if (listeners[i] instanceof MappingMouseMotionAdapter) ((MappingMouseMotionAdapter)listeners[i]).lastCell = null;
  }
  /**
   * Restores the selected source cell to width 1 and puts back the saved color, or removes the
   * color attribute when none was saved, then clears the panel's selection and passes null to
   * setRevertTo. Requires a selected cell.
   */
  private void cancelSelection() {
    Hashtable map = new Hashtable();
    if (adaptee.getRevertTo() == null) {
      Object[] toRemove = {(adaptee.getSelectedCell() instanceof DefaultEdge) ? "linecolor" : "bordercolor"};
      GraphConstants.setRemoveAttributes(map,toRemove);
    }
    GraphConstants.setLineWidth(map,1f);
    if (adaptee.getRevertTo() != null) {
      if (adaptee.getSelectedCell() instanceof DefaultEdge) {
        //revert color
        GraphConstants.setLineColor(map, adaptee.getRevertTo());
      }
      else GraphConstants.setBorderColor(map, adaptee.getRevertTo());
    }
    CellView cellView = adaptee.getSourceGraph().getGraphLayoutCache().getMapping(adaptee.getSelectedCell(), false);
    cellView.changeAttributes(adaptee.getSourceGraph().getGraphLayoutCache(), map);
    adaptee.getSourceGraph().getGraphLayoutCache().cellViewsChanged(new CellView[]{cellView});
    adaptee.setRevertTo(null);
    adaptee.setSelectedCell(null);
    // When run by the target instance, target views are also reset to width 1 and the target hover
    // is forgotten, so the target cell highlighted while choosing loses its highlight.
    if (! isSource) {
      map.clear();
      GraphConstants.setLineWidth(map,1f);
      CellView[] allCellViews = graph.getGraphLayoutCache().getCellViews();
      for (int i = 0; i < allCellViews.length; i++) allCellViews[i].changeAttributes(graph.getGraphLayoutCache(), map);
      graph.getGraphLayoutCache().cellViewsChanged(allCellViews);
      forgetHover(graph);
    }
  }
}
