/*
 * Shows a source view and a target view side by side in a split pane, each as a read-only graph
 * loaded from its XML file. It also holds the state the mapping adapters share: the selected
 * source cell and the outline color to restore when that cell is unselected. Each graph gets one
 * MappingMouseMotionAdapter and one MappingMouseAdapter built with the matching isSource flag, and
 * these read the graphs and that state back through the getters. The adapters store mappings in
 * the cells' user objects and mark the MappingDocument modified.
 */
package mergetool.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import mergetool.serialization.DefaultGraphModelFileFormatXML;
import mergetool.ui.MergeTool;

import org.jgraph.graph.DefaultGraphCell;

public class MappingPanel extends JPanel {

  MergeTool mergeTool;
  MappingDocument document;
  // Window layout components
  JSplitPane splitter = new JSplitPane();
  BorderLayout borderLayout = new BorderLayout();
  protected String sourceViewName;
  protected String targetViewName;
  protected MTGraph sourceGraph; 
  protected MTGraph targetGraph;
  /**
   * Source cell chosen for mapping, or null; kept here instead of in JGraph's selection, which
   * openGraph turns off.
   */
  protected DefaultGraphCell selectedCell;
  /**
   * Outline color the selected cell had before it was painted pink.
   */
  protected Color revertTo; 


  public MappingPanel(MappingDocument document, MergeTool mergeTool, String sourceViewName, 
      String targetViewName)
  {
    this.document=document;
    this.mergeTool=mergeTool;
    this.sourceViewName=sourceViewName;
    this.targetViewName=targetViewName;
    
    // An exception from init is only printed, leaving the panel partly built and possibly without
    // graphs.
    try {
      init();
    }
    catch (Exception ex) {
      ex.printStackTrace ();
    }    
  }
  private void init() throws Exception {
    //set up layout
    setLayout(borderLayout);
    //set up sub-panels, etc.
    splitter.setMinimumSize(new Dimension(10, 10));
    splitter.setDividerSize(3);
    // With 0.5, each side gets half of any extra width when the split pane resizes.
    splitter.setResizeWeight(0.5);
    sourceGraph = openGraph(sourceViewName);
    // The adapters read the graphs from this panel in their constructors, so each graph must be
    // assigned before its adapters are created.
    sourceGraph.addMouseMotionListener(new MappingMouseMotionAdapter(this,true));
    sourceGraph.addMouseListener(new MappingMouseAdapter(this,true));
    targetGraph = openGraph(targetViewName);
    targetGraph.addMouseMotionListener(new MappingMouseMotionAdapter(this,false));
    targetGraph.addMouseListener(new MappingMouseAdapter(this,false));
    //add to pane//
    JPanel innerLeft = new JPanel(new BorderLayout());
    JPanel innerRight = new JPanel(new BorderLayout());
    innerLeft.add(new JLabel(sourceViewName, SwingConstants.CENTER),BorderLayout.NORTH);
    innerLeft.add(new JScrollPane(sourceGraph),BorderLayout.CENTER);
    // Repaints the graph whenever its side of the split is resized.
    innerLeft.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {sourceGraph.repaint();}
    });
    innerRight.add(new JLabel(targetViewName, SwingConstants.CENTER),BorderLayout.NORTH);
    innerRight.add(new JScrollPane(targetGraph),BorderLayout.CENTER);
    innerRight.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {targetGraph.repaint();}
    });
    splitter.setLeftComponent(innerLeft);
    splitter.setRightComponent(innerRight);
    add(splitter,BorderLayout.CENTER);
  }
  public MTGraph getSourceGraph() {return sourceGraph;}
  public MTGraph getTargetGraph() {return targetGraph;}
  public DefaultGraphCell getSelectedCell() {return selectedCell;}
  public void setSelectedCell(DefaultGraphCell selectedCell) {
    this.selectedCell=selectedCell;
  } 
  public Color getRevertTo() {return revertTo;}
  public void setRevertTo(Color revertTo) {
    // Null is stored as black, so a cell with no color attribute of its own gets an explicit black
    // outline back when it is unselected.
    if (revertTo==null) this.revertTo=Color.BLACK;
    else this.revertTo=revertTo;
  }
  public MergeTool getMergeTool() {return mergeTool;}
  public MappingDocument getMappingDocument() {return document;}

  /**
   * A read failure is shown to the user, and the graph created before the read is still
   * configured and returned.
   */
  protected MTGraph openGraph(String name) {
    MTGraph graph = null;
    try {
      // Open File
      DefaultGraphModelFileFormatXML graphModelFileFormat  = DefaultGraphModelFileFormatXML.instance();
      graph = new MTGraph(new MTGraphModel());
      // The project manager resolves the view name to an absolute path with an xml extension, and
      // that file's contents are read into the new graph.
      graphModelFileFormat.read(new File(mergeTool.getProjectManager().getAbsolutePath(name,"xml")).toURL(), graph);
    } catch (Exception ex) {
      ex.printStackTrace();
      mergeTool.error("Error opening view " + name + ": " + ex.getMessage());
    }
    // Editing, moving, connecting, drag and drop and selection are turned off, so users cannot
    // change the loaded view and clicks are handled by the mapping adapters instead of JGraph
    // selection.
    graph.setEditable(false);
    graph.setBendable(false);
    graph.setMoveable(false);
    graph.setCloneable(false);
    graph.setConnectable(false);
    graph.setDisconnectable(false);
    graph.setDragEnabled(false);
    graph.setDropEnabled(false);
    graph.setSelectionEnabled(false);
    // JGraph's offscreen buffer is not redrawn for changes made only to views' attributes.
    graph.setDoubleBuffered(false);
    graph.clearSelection();
    graph.removeAllGroups();
    return graph;
  }

}
