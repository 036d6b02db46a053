/*
 * Highlights cells as the mouse moves over a mapping graph. On the source graph, while nothing is
 * selected, the cell under the pointer and the target cell in its "mapsTo" property get width 3,
 * and the target graph scrolls to show that cell. On the target graph, while a source cell is
 * selected, the hovered target cell is highlighted as a candidate. lastCell records the
 * highlighted cell so it can be reset to width 1, and MappingMouseAdapter sets it to null after
 * resetting a whole graph.
 */
package mergetool.core;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Hashtable;

import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

public class MappingMouseMotionAdapter extends MouseMotionAdapter {
  MappingPanel adaptee;
  MTGraph graph;
  boolean isSource;
  /**
   * Cell currently highlighted by this adapter, or null; MappingMouseAdapter.forgetHover also sets
   * it to null.
   */
  DefaultGraphCell lastCell = null;
  /**
   * Reused attribute maps: width 3 adds a highlight and width 1 removes it.
   */
  Hashtable addHighlightMap = new Hashtable();
  Hashtable removeHighlightMap = new Hashtable();
  //constructor
  public MappingMouseMotionAdapter(MappingPanel adaptee, boolean isSource) {
    this.adaptee = adaptee;
    this.isSource = isSource;
    graph = (isSource) ? adaptee.getSourceGraph() : adaptee.getTargetGraph();
    GraphConstants.setLineWidth(addHighlightMap, 3.f);
    GraphConstants.setLineWidth(removeHighlightMap, 1.f);
  }
  public void mouseMoved(MouseEvent e) {
    int x = e.getX(), y = e.getY();
    DefaultGraphCell cell = (DefaultGraphCell)graph.getFirstCellForLocation(x, y);
    // The source branch clears and re-adds the highlight on every move, even over the same cell,
    // which also refreshes the mapped target highlight and scroll.
    if (isSource && adaptee.getSelectedCell()==null) {
      if (cell == null && lastCell != null) {
        clearHighlight();
      }
      if (cell != null) {
        clearHighlight();
        addHighlight(cell);
      }
    }
    if (!isSource && adaptee.getSelectedCell()!=null) {
      if (cell != null) {
        // Staying on the same target cell needs no repaint.
        if (cell == lastCell) return;
      }
      if (cell == null && lastCell != null) {
        clearHighlight();
      }
      if (cell != null && cell != lastCell) {
        clearHighlight();
        addHighlight(cell);
      }
    }
  }
  private void addHighlight(DefaultGraphCell cell) {
    CellView cellView = graph.getGraphLayoutCache().getMapping(cell, false);
    cellView.changeAttributes(graph.getGraphLayoutCache(), addHighlightMap);
    graph.getGraphLayoutCache().cellViewsChanged(new CellView[]{cellView});
    lastCell = cell;
    if (isSource) {
      MTUserObject userObject = (MTUserObject)cell.getUserObject();
      // mapsTo holds a cell of the target graph, so its view is looked up in the target graph's
      // layout cache, not this one.
      DefaultGraphCell correspondingCell = (DefaultGraphCell)userObject.getProperty("mapsTo");
      if (correspondingCell != null) {
        //highlight the mapped target cell and make sure it is visible
        cellView = adaptee.getTargetGraph().getGraphLayoutCache().getMapping(correspondingCell, false);
        cellView.changeAttributes(adaptee.getTargetGraph().getGraphLayoutCache(), addHighlightMap);
        adaptee.getTargetGraph().getGraphLayoutCache().cellViewsChanged(new CellView[]{cellView});
        adaptee.getTargetGraph().scrollCellToVisible(correspondingCell);
      }
    }
  }
  private void clearHighlight() {
    // Nothing is highlighted, so there is nothing to reset.
    if (lastCell == null) return;
    CellView cellView = graph.getGraphLayoutCache().getMapping(lastCell, false);
    cellView.changeAttributes(graph.getGraphLayoutCache(), removeHighlightMap);
    graph.getGraphLayoutCache().cellViewsChanged(new CellView[]{cellView});
    if (isSource) {
      MTUserObject userObject = (MTUserObject)lastCell.getUserObject();
      DefaultGraphCell correspondingCell = (DefaultGraphCell)userObject.getProperty("mapsTo");
      if (correspondingCell != null){
        cellView = adaptee.getTargetGraph().getGraphLayoutCache().getMapping(correspondingCell, false);
        cellView.changeAttributes(adaptee.getTargetGraph().getGraphLayoutCache(), removeHighlightMap);
        adaptee.getTargetGraph().getGraphLayoutCache().cellViewsChanged(new CellView[]{cellView});
      }
    }
    lastCell = null;
  }
}
