package mergetool.core;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;

import mergetool.action.AbstractActionDefault;
import mergetool.routing.SelfLoopRouter;
import mergetool.ui.MergeTool;
import mergetool.util.ERDTypeAssigner;
import mergetool.util.resources.Translator;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.PortView;

/**
 * Marquee handler shared by all view and diagram graphs. It owns the tool box buttons: with Select
 * the graph behaves as JGraph does by itself, a vertex tool inserts a vertex where the mouse is
 * clicked or dragged, an edge tool connects the ports a drag starts and ends on, Zoom Area scales
 * the dragged rectangle to fill the view, and the popup trigger shows the cell actions.
 */
public class MTMarqueeHandler extends BasicMarqueeHandler {

	/** Widget types of the tools that ERDTypeAssigner has no code for. */
	public static final String TYPE_DIAMOND = "Diamond";
	public static final String TYPE_ROUND_RECTANGLE = "RoundRectangle";
	public static final String TYPE_IMAGE = "Image";
	public static final String TYPE_TEXT = "Text";
	public static final String TYPE_EDGE = "Edge";
	/** Widget types of the views and mappings of an interconnection diagram. */
	public static final String TYPE_VIEW = "View";
	public static final String TYPE_MAPPING = "Mapping";

	/** Names of the actions offered by the popup menu; "-" separates groups. */
	protected static final String[] popupActions = { "EditCell", "ToolsGoInto", "-", "EditDelete", "-",
			"ShapeToFront", "ShapeToBack", "-", "ShapeGroup", "ShapeUngroup" };

	protected MergeTool mergeTool;

	protected ButtonGroup buttonGroup = new ButtonGroup();

	protected JToggleButton buttonSelect = createButton();
	protected JToggleButton buttonRectangle = createButton();
	protected JToggleButton buttonCircle = createButton();
	protected JToggleButton buttonRhombus = createButton();
	protected JToggleButton buttonDiamond = createButton();
	protected JToggleButton buttonRoundRectangle = createButton();
	protected JToggleButton buttonImage = createButton();
	protected JToggleButton buttonText = createButton();
	protected JToggleButton buttonLine = createButton();
	protected JToggleButton buttonEdge = createButton();
	protected JToggleButton buttonAssociation = createButton();
	protected JToggleButton buttonDirAssociation = createButton();
	protected JToggleButton buttonIsA = createButton();
	protected JToggleButton buttonHasA = createButton();
	protected JToggleButton buttonSimilarity = createButton();
	protected JToggleButton buttonZoomArea = createButton();

	/** The port an edge drag started on, and the port under the mouse while dragging. */
	protected PortView firstPort, port;

	public MTMarqueeHandler(MergeTool mergeTool) {
		// The MergeTool is still being built here, so nothing may be asked of it yet.
		this.mergeTool = mergeTool;
		buttonSelect.setSelected(true);
	}

	private JToggleButton createButton() {
		JToggleButton button = new JToggleButton();
		buttonGroup.add(button);
		return button;
	}

	/** Selects the Select tool. */
	public void resetButtonGroup() {
		buttonSelect.setSelected(true);
	}

	/**
	 * Whether the event opens the popup menu: the right button, as long as shift is not held down.
	 */
	protected boolean isPopupTrigger(MouseEvent e) {
		return e != null && SwingUtilities.isRightMouseButton(e) && !e.isShiftDown();
	}

	/** Every tool but Select, and the popup trigger, take the events from JGraph. */
	public boolean isForceMarqueeEvent(MouseEvent e) {
		if (isPopupTrigger(e) || !buttonSelect.isSelected())
			return true;
		return super.isForceMarqueeEvent(e);
	}

	public void mousePressed(MouseEvent e) {
		if (isPopupTrigger(e)) {
			showPopupMenu((MTGraph) e.getSource(), e);
			e.consume();
		} else if (buttonSelect.isSelected()) {
			super.mousePressed(e);
		} else if (isEdgeTool()) {
			MTGraph graph = (MTGraph) e.getSource();
			firstPort = port = graph.getPortViewAt(e.getX(), e.getY());
			if (firstPort != null)
				startPoint = graph.toScreen((Point2D) firstPort.getLocation().clone());
			e.consume();
		} else {
			super.mousePressed(e);
			e.consume();
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (buttonSelect.isSelected()) {
			super.mouseDragged(e);
			return;
		}
		JGraph graph = (JGraph) e.getSource();
		if (isEdgeTool()) {
			if (firstPort != null) {
				currentPoint = e.getPoint();
				port = graph.getPortViewAt(e.getX(), e.getY());
			}
		} else if (startPoint != null) {
			processMouseDraggedEvent(e);
		}
		// paint draws the rubber band or the connector on the repainted graph
		graph.repaint();
		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		if (isPopupTrigger(e)) {
			reset((JGraph) e.getSource());
			e.consume();
		} else if (isEdgeTool()) {
			MTGraph graph = (MTGraph) e.getSource();
			PortView target = graph.getPortViewAt(e.getX(), e.getY());
			if (firstPort != null && target != null)
				connect(graph, firstPort, target);
			reset(graph);
			e.consume();
		} else {
			// Calls handleMarqueeEvent with the rectangle in graph coordinates.
			super.mouseReleased(e);
		}
	}

	private void reset(JGraph graph) {
		firstPort = port = null;
		startPoint = currentPoint = null;
		marqueeBounds = null;
		graph.repaint();
	}

	/**
	 * Inserts a vertex or zooms for the vertex and zoom tools, and selects as JGraph does for
	 * Select.
	 */
	public void handleMarqueeEvent(MouseEvent e, JGraph graph, Rectangle2D bounds) {
		if (buttonSelect.isSelected())
			super.handleMarqueeEvent(e, graph, bounds);
		else if (buttonZoomArea.isSelected())
			zoomTo((MTGraph) graph, bounds);
		else
			insertVertex((MTGraph) graph, bounds);
	}

	public void paint(JGraph graph, Graphics g) {
		if (firstPort != null && currentPoint != null) {
			g.setColor(Color.black);
			g.drawLine((int) startPoint.getX(), (int) startPoint.getY(), (int) currentPoint.getX(),
					(int) currentPoint.getY());
			if (port != null) {
				Rectangle r = graph.toScreen(port.getBounds()).getBounds();
				g.drawRect(r.x - 3, r.y - 3, r.width + 6, r.height + 6);
			}
		} else {
			super.paint(graph, g);
		}
	}

	protected boolean isEdgeTool() {
		return buttonLine.isSelected() || buttonEdge.isSelected() || buttonAssociation.isSelected()
				|| buttonDirAssociation.isSelected() || buttonIsA.isSelected() || buttonHasA.isSelected()
				|| buttonSimilarity.isSelected();
	}

	protected boolean isDiagram(JGraph graph) {
		return SwingUtilities.getAncestorOfClass(InterconnectionDocument.class, graph) != null;
	}

	/** A new user object of the given type annotated "proposed"; a view node also gets a priority. */
	protected MTUserObject createUserObject(String widgetType) {
		MTUserObject userObject = new MTUserObject();
		userObject.putProperty(MTUserObject.keyWidgetType, widgetType);
		userObject.putProperty(MTUserObject.keyAnnotation, "proposed");
		if (TYPE_VIEW.equals(widgetType))
			userObject.putProperty(MTUserObject.keyPriority, "1");
		return userObject;
	}

	protected String getVertexType() {
		if (buttonRectangle.isSelected())
			return ERDTypeAssigner.ERD_RECTANGLE;
		if (buttonCircle.isSelected())
			return ERDTypeAssigner.ERD_ELLIPSE;
		if (buttonRhombus.isSelected())
			return ERDTypeAssigner.ERD_RHOMBUS;
		if (buttonDiamond.isSelected())
			return TYPE_DIAMOND;
		if (buttonRoundRectangle.isSelected())
			return TYPE_ROUND_RECTANGLE;
		if (buttonImage.isSelected())
			return TYPE_IMAGE;
		return TYPE_TEXT;
	}

	protected String getEdgeType() {
		if (buttonAssociation.isSelected())
			return ERDTypeAssigner.ERD_SOLID_UNDIRECTED_EDGE;
		if (buttonDirAssociation.isSelected())
			return ERDTypeAssigner.ERD_SOLID_DIRECTED_EDGE;
		if (buttonIsA.isSelected())
			return ERDTypeAssigner.ERD_SOLID_TRIANGULAR_TAIL_EDGE;
		if (buttonHasA.isSelected())
			return ERDTypeAssigner.ERD_SOLID_DIAMOND_HEAD_EDGE;
		if (buttonSimilarity.isSelected())
			return ERDTypeAssigner.ERD_DASHED_SIMPLE_TAIL;
		return TYPE_EDGE;
	}

	/**
	 * Inserts a vertex of the selected tool with GraphBuilder's look and ports into the given
	 * bounds; a mere click gives GraphBuilder's default size (an image its own size).
	 */
	protected void insertVertex(MTGraph graph, Rectangle2D bounds) {
		ImageIcon icon = null;
		if (buttonImage.isSelected()) {
			JFileChooser chooser = new JFileChooser(mergeTool.getProjectManager().getProjectPath());
			if (chooser.showOpenDialog(mergeTool) != JFileChooser.APPROVE_OPTION)
				return;
			File file = chooser.getSelectedFile();
			icon = new ImageIcon(file.getPath());
		}
		MTUserObject userObject = createUserObject(isDiagram(graph) ? TYPE_VIEW : getVertexType());
		GraphBuilder builder = new GraphBuilder(mergeTool, null, null, null);
		DefaultGraphCell cell;
		if (buttonCircle.isSelected())
			cell = builder.addEllipse(userObject);
		else if (buttonRhombus.isSelected() || buttonDiamond.isSelected())
			cell = builder.addRhombus(userObject);
		else
			cell = builder.addRectangle(userObject);
		AttributeMap map = (AttributeMap) builder.attributes.get(cell);

		// GraphBuilder makes only plain, ellipse and rhombus cells: the others take over its ports.
		DefaultGraphCell shaped = null;
		if (buttonDiamond.isSelected())
			shaped = new DiamondCell(userObject);
		else if (buttonRoundRectangle.isSelected())
			shaped = new RoundRectangleCell(userObject);
		else if (buttonImage.isSelected())
			shaped = new ImageCell(userObject);
		if (shaped != null) {
			while (cell.getChildCount() > 0)
				shaped.add((MutableTreeNode) cell.getChildAt(0));
			builder.toInsert.set(builder.toInsert.indexOf(cell), shaped);
			builder.attributes.remove(cell);
			builder.attributes.put(shaped, map);
			cell = shaped;
		}

		if (buttonText.isSelected()) {
			GraphConstants.setOpaque(map, false);
			map.remove(GraphConstants.BORDERCOLOR);
		}
		if (icon != null)
			GraphConstants.setIcon(map, icon);
		if (bounds.getWidth() < 5 && bounds.getHeight() < 5) {
			if (icon != null)
				bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), icon.getIconWidth(), icon.getIconHeight());
			else
				bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), GraphBuilder.DEFAULT_WIDTH,
						GraphBuilder.DEFAULT_HEIGHT);
		}
		GraphConstants.setBounds(map, graph.snap((Rectangle2D) bounds.clone()));

		graph.getGraphLayoutCache().insert(builder.toInsert.toArray(), builder.attributes, null, null, null);
		// A text vertex shows nothing until it has a text.
		if (buttonText.isSelected())
			graph.startEditingAtCell(cell);
	}

	/**
	 * Connects the two ports with an edge of the selected tool and GraphBuilder's look. An edge
	 * from a port to itself is a loop routed by SelfLoopRouter.
	 */
	protected void connect(MTGraph graph, PortView source, PortView target) {
		MTUserObject userObject = createUserObject(isDiagram(graph) ? TYPE_MAPPING : getEdgeType());
		DefaultEdge edge = new DefaultEdge(userObject);
		AttributeMap map = new GraphBuilder(mergeTool, null, null, null).getEdgeAttributeMap(userObject);
		// A mapping drawn with the edge tool shows its direction.
		if (buttonEdge.isSelected())
			GraphConstants.setLineEnd(map, GraphConstants.ARROW_TECHNICAL);
		if (source == target)
			GraphConstants.setRouting(map, SelfLoopRouter.sharedInstance);
		ConnectionSet cs = new ConnectionSet();
		cs.connect(edge, source.getCell(), target.getCell());
		Map nested = new Hashtable();
		nested.put(edge, map);
		graph.getGraphLayoutCache().insert(new Object[] { edge }, nested, cs, null, null);
	}

	/** Scales the graph so that the area (in graph coordinates) fills the view and shows it. */
	protected void zoomTo(final MTGraph graph, Rectangle2D area) {
		if (area.getWidth() < 1 || area.getHeight() < 1)
			return;
		Rectangle visible = graph.getVisibleRect();
		double scale = Math.min(visible.width / area.getWidth(), visible.height / area.getHeight());
		AbstractDocument doc = (AbstractDocument) SwingUtilities.getAncestorOfClass(AbstractDocument.class, graph);
		if (doc != null) {
			// as the zoom actions do, so that a resize does not fit the graph again
			doc.setResizeAction(null);
			doc.setScale(scale);
		} else {
			graph.setScale(scale);
		}
		final Rectangle2D target = graph.toScreen((Rectangle2D) area.clone());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				graph.scrollRectToVisible(target.getBounds());
			}
		});
	}

	/**
	 * Selects the cell under the mouse unless it is selected already, and shows the registered
	 * actions that are enabled there.
	 */
	protected void showPopupMenu(MTGraph graph, MouseEvent e) {
		Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
		if (cell != null && !graph.isCellSelected(cell))
			graph.setSelectionCell(cell);
		JPopupMenu menu = new JPopupMenu();
		boolean separate = false;
		for (int i = 0; i < popupActions.length; i++) {
			if (popupActions[i].equals("-")) {
				separate = menu.getComponentCount() > 0;
				continue;
			}
			Action action = mergeTool.getCurrentActionMap().get(popupActions[i]);
			if (action instanceof AbstractActionDefault)
				((AbstractActionDefault) action).update();
			if (action != null && action.isEnabled()) {
				if (separate)
					menu.addSeparator();
				separate = false;
				JMenuItem item = new JMenuItem(action);
				item.setText(Translator.getString(popupActions[i] + ".Label"));
				item.setIcon(null);
				menu.add(item);
			}
		}
		if (menu.getComponentCount() > 0)
			menu.show(graph, e.getX(), e.getY());
	}

	public JToggleButton getButtonSelect() {
		return buttonSelect;
	}

	public JToggleButton getButtonRectangle() {
		return buttonRectangle;
	}

	public JToggleButton getButtonCircle() {
		return buttonCircle;
	}

	public JToggleButton getButtonRhombus() {
		return buttonRhombus;
	}

	public JToggleButton getButtonDiamond() {
		return buttonDiamond;
	}

	public JToggleButton getButtonRoundRectangle() {
		return buttonRoundRectangle;
	}

	public JToggleButton getButtonImage() {
		return buttonImage;
	}

	public JToggleButton getButtonText() {
		return buttonText;
	}

	public JToggleButton getButtonLine() {
		return buttonLine;
	}

	public JToggleButton getButtonEdge() {
		return buttonEdge;
	}

	public JToggleButton getButtonAssociation() {
		return buttonAssociation;
	}

	public JToggleButton getButtonDirAssociation() {
		return buttonDirAssociation;
	}

	public JToggleButton getButtonIsA() {
		return buttonIsA;
	}

	public JToggleButton getButtonHasA() {
		return buttonHasA;
	}

	public JToggleButton getButtonSimilarity() {
		return buttonSimilarity;
	}

	public JToggleButton getButtonZoomArea() {
		return buttonZoomArea;
	}
}
