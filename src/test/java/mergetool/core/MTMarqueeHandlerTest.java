/*
 * Drives the marquee handler of the MergeTool singleton on a new view document for each test. Each
 * gesture selects a toolbar toggle, sends press, drag and release events straight to the handler,
 * and then resets the button group. The project, of the Entity Relationship Diagrams type, is
 * opened once in a temporary folder and shared by all tests. The results are checked by cell
 * class, widgetType and annotation properties, bounds, ports, edge ends and routing. The undo,
 * redo, delete, group and ungroup actions are then applied to what was drawn.
 */
package mergetool.core;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JToggleButton;

import mergetool.routing.SelfLoopRouter;
import mergetool.ui.MergeTool;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Draws on a view through the marquee handler's own mouse methods and edits the result with the
 * edit and shape actions.
 */
public class MTMarqueeHandlerTest {

    static MergeTool mergeTool;
    MTMarqueeHandler handler;
    MTDocument doc;
    MTGraph graph;

    @BeforeClass
    public static void project() throws Exception {
        mergeTool = MergeTool.getInstance();
        mergeTool.getProjectManager().openProjectNew("Entity Relationship Diagrams", "P",
                Files.createTempDirectory("draw").toString(), "");
    }

    /**
     * A new document for each test, removed again in close, so the cells drawn by one test never
     * appear in the next.
     */
    @Before
    public void open() {
        doc = mergeTool.addViewDocument("v", null, null, null);
        graph = doc.getGraph();
        handler = mergeTool.getMarqueeHandler();
    }

    @After
    public void close() {
        mergeTool.removeDocument(doc);
    }

    /**
     * The tool must be selected before the press, because the handler acts on whichever button is
     * selected. When x1,y1 equals x2,y2 the gesture is a plain click at that point.
     */
    void drag(JToggleButton tool, int x1, int y1, int x2, int y2) {
        tool.setSelected(true);
        handler.mousePressed(event(MouseEvent.MOUSE_PRESSED, x1, y1));
        handler.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, x2, y2));
        handler.mouseReleased(event(MouseEvent.MOUSE_RELEASED, x2, y2));
        handler.resetButtonGroup();
    }

    /**
     * The events name the current graph as their source, hold the left button with one click and
     * are not popup triggers.
     */
    MouseEvent event(int id, int x, int y) {
        return new MouseEvent(graph, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
                false, MouseEvent.BUTTON1);
    }

    /**
     * getAll also returns ports, so the filter keeps only vertices or only edges, in the order
     * getAll gives them.
     */
    Object[] cells(boolean vertices) {
        List result = new ArrayList();
        Object[] all = graph.getAll();
        for (int i = 0; i < all.length; i++)
            if (vertices ? graph.isVertex(all[i]) : graph.isEdge(all[i]))
                result.add(all[i]);
        return result.toArray();
    }

    /**
     * Assumes the cell's user object is an MTUserObject; any other kind throws ClassCastException
     * here.
     */
    static Object prop(Object cell, String key) {
        return ((MTUserObject) ((DefaultGraphCell) cell).getUserObject()).getProperty(key);
    }

    /** A dragged rectangle, a clicked ellipse and an association dragged from one to the other. */
    DefaultGraphCell[] draw() {
        // The drag from (20,20) to (120,60) makes a 100x40 rectangle. The click at (300,20) makes
        // an ellipse of default size. The association starts inside the rectangle and ends at
        // (330,35) inside the ellipse.
        drag(handler.getButtonRectangle(), 20, 20, 120, 60);
        drag(handler.getButtonCircle(), 300, 20, 300, 20);
        drag(handler.getButtonAssociation(), 50, 40, 330, 35);
        Object[] v = cells(true);
        assertEquals(2, v.length);
        // getAll's order is not relied on; the ellipse is told apart from the rectangle by its
        // class.
        DefaultGraphCell rect = (DefaultGraphCell) (v[0] instanceof EllipseCell ? v[1] : v[0]);
        DefaultGraphCell ellipse = (DefaultGraphCell) (v[0] instanceof EllipseCell ? v[0] : v[1]);
        return new DefaultGraphCell[] { rect, ellipse, (DefaultGraphCell) cells(false)[0] };
    }

    @Test
    public void drawsShapesAndEdgeWithTypesAndPorts() {
        DefaultGraphCell[] c = draw();
        assertEquals(DefaultGraphCell.class, c[0].getClass());
        assertEquals("Entity", prop(c[0], "widgetType"));
        assertEquals("Attribute", prop(c[1], "widgetType"));
        assertEquals("Link", prop(c[2], "widgetType"));
        assertEquals("proposed", prop(c[2], "annotation"));
        // The bounds come straight from the drag: width 120-20 = 100 and height 60-20 = 40.
        assertEquals(new Rectangle2D.Double(20, 20, 100, 40), graph.getCellBounds(c[0]));
        // A click with no drag gives the default 90x30 size at the click point.
        assertEquals(new Rectangle2D.Double(300, 20, 90, 30), graph.getCellBounds(c[1]));
        for (int i = 0; i < 2; i++) {
            // Each drawn vertex gets nine ports, and the first, named Center, is where the
            // association attaches at both ends.
            assertEquals(9, c[i].getChildCount());
            assertEquals("Center", c[i].getChildAt(0).toString());
        }
        assertSame(c[0].getChildAt(0), graph.getModel().getSource(c[2]));
        assertSame(c[1].getChildAt(0), graph.getModel().getTarget(c[2]));
    }

    @Test
    public void dragOntoSamePortMakesSelfLoopAndOntoNothingNoEdge() {
        drag(handler.getButtonRectangle(), 20, 20, 120, 60);
        // The drag ends at (500,300), outside every cell, so the test requires that no edge is
        // created.
        drag(handler.getButtonHasA(), 50, 40, 500, 300);
        assertEquals(0, cells(false).length);
        // Ending at (60,45), inside the same rectangle, joins the edge to the port it started
        // from, and the shared SelfLoopRouter routes it.
        drag(handler.getButtonHasA(), 50, 40, 60, 45);
        Object edge = cells(false)[0];
        assertEquals("Aggregation", prop(edge, "widgetType"));
        assertSame(graph.getModel().getSource(edge), graph.getModel().getTarget(edge));
        assertSame(SelfLoopRouter.sharedInstance, GraphConstants.getRouting(graph.getModel().getAttributes(edge)));
    }

    @Test
    public void diagramToolsMakeViewNodesAndMappings() {
        // The diagram document replaces the view document for this test, and the finally block
        // removes it because close only removes doc. The clicks at (20,20) and (300,20) make two
        // round rectangles, and the line from (30,30) to (310,30) joins them.
        InterconnectionDocument diagram = mergeTool.addInterconnectionDocument("d", "Structural", null, null, null);
        try {
            graph = diagram.getGraph();
            drag(handler.getButtonRoundRectangle(), 20, 20, 20, 20);
            drag(handler.getButtonRoundRectangle(), 300, 20, 300, 20);
            drag(handler.getButtonLine(), 30, 30, 310, 30);
            Object[] v = cells(true);
            assertTrue(v[0] instanceof RoundRectangleCell);
            assertEquals("View", prop(v[0], "widgetType"));
            assertEquals("1", prop(v[0], "priority"));
            assertEquals("Mapping", prop(cells(false)[0], "widgetType"));
        } finally {
            mergeTool.removeDocument(diagram);
        }
    }

    @Test
    public void undoAndRedo() {
        // The new document starts with nothing to undo.
        assertFalse(mergeTool.getEditUndoAction().isEnabled());
        drag(handler.getButtonRhombus(), 20, 20, 20, 20);
        assertTrue(cells(true)[0] instanceof RhombusCell);
        assertTrue(mergeTool.getEditUndoAction().isEnabled());
        mergeTool.getEditUndoAction().actionPerformed(null);
        // Undoing the single insert leaves the model with no roots at all, and redo brings back
        // exactly one vertex.
        assertEquals(0, graph.getModel().getRootCount());
        assertFalse(mergeTool.getEditUndoAction().isEnabled());
        assertTrue(mergeTool.getEditRedoAction().isEnabled());
        mergeTool.getEditRedoAction().actionPerformed(null);
        assertEquals(1, cells(true).length);
        assertFalse(mergeTool.getEditRedoAction().isEnabled());
    }

    @Test
    public void deleteTakesPortsAndConnectedEdge() {
        DefaultGraphCell[] c = draw();
        Object port = c[0].getChildAt(0);
        graph.setSelectionCell(c[0]);
        // Deleting the selected rectangle also removes its ports and the association attached to
        // them, leaving the ellipse as the only root.
        mergeTool.getCurrentActionMap().get("EditDelete").actionPerformed(null);
        assertEquals(Arrays.asList(c[1]), Arrays.asList(graph.getRoots()));
        assertFalse(graph.getModel().contains(port));
        // 10 is the ellipse plus its nine ports; the rectangle, its ports and the edge are gone.
        assertEquals(10, graph.getAll().length); // the ellipse and its nine ports
    }

    @Test
    public void groupThenUngroupGivesCellsBack() {
        DefaultGraphCell[] c = draw();
        graph.setSelectionCells(new Object[] { c[0], c[1] });
        // After grouping, the new group is the selected cell, and the two vertices become its
        // children while the edge stays a root.
        mergeTool.getCurrentActionMap().get("ShapeGroup").actionPerformed(null);
        Object group = graph.getSelectionCell();
        assertTrue(graph.isGroup(group));
        assertEquals(new HashSet(Arrays.asList(group, c[2])), new HashSet(Arrays.asList(graph.getRoots())));
        assertSame(group, c[0].getParent());

        // Ungrouping removes the group cell, returns its two children to the roots beside the
        // edge, and leaves them selected. Undoing the ungroup puts the same group back as the
        // rectangle's parent.
        mergeTool.getCurrentActionMap().get("ShapeUngroup").actionPerformed(null);
        assertFalse(graph.getModel().contains(group));
        assertEquals(3, graph.getRoots().length);
        assertNull(c[1].getParent());
        assertEquals(2, graph.getSelectionCount());
        mergeTool.getEditUndoAction().actionPerformed(null);
        assertSame(group, c[0].getParent());
    }
}
