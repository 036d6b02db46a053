/*
 * Round-trips views and mappings through save, close and reopen, and checks the close and save-all
 * prompts, the traceability panes and the overview's fit. Each test works in a new ERD project "P"
 * inside a JUnit temporary folder, opened in @Before on the MergeTool instance; @After removes
 * every open document and resets the project on the event thread. fill uses the vertex and edge
 * helpers to build a graph with each cell class, a group, a routed edge and a self loop.
 * assertSameGraph compares two graphs cell by cell, by position in getAll. Dialogs are handled
 * through DialogUser.answer, whose second argument plays the user.
 */
package mergetool.core;

import static mergetool.ui.DialogUser.answer;
import static mergetool.ui.DialogUser.answerMessage;
import static mergetool.ui.DialogUser.await;
import static mergetool.ui.DialogUser.press;
import static mergetool.ui.DialogUser.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import mergetool.action.FileSaveAll;
import mergetool.logic.entities.StringTuple;
import mergetool.logic.entities.TraceGraph;
import mergetool.routing.SelfLoopRouter;
import mergetool.serialization.TraceabilityFileFormatXML;
import mergetool.ui.MergeTool;
import mergetool.util.MTConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.util.JGraphParallelEdgeRouter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MTDocumentTest {

    /**
     * The rule makes a new folder for each test, so projects from different tests share no files.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * pm comes from this same MergeTool instance, which the tests also use to find the current
     * document.
     */
    MergeTool mergeTool = MergeTool.getInstance();
    ProjectManager pm = mergeTool.getProjectManager();

    @Before
    public void newProject() {
        pm.openProjectNew(MTConstants.TYPE_ERD, "P", folder.getRoot().getPath(), "");
    }

    @After
    public void closeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractDocument doc : mergeTool.getAllDocuments()) mergeTool.removeDocument(doc);
            pm.reset();
        });
    }

    /**
     * The view file goes in the project folder under the given name; the method returns the
     * document the insert made current.
     */
    MTDocument newView(String name) throws Exception {
        pm.insertView(name, new File(pm.getAbsolutePath(name, "xml")).toURL());
        return (MTDocument)mergeTool.getCurrentDocument();
    }

    /**
     * Turns cell into an Entity vertex named name at (x, 20), 60 by 40, with one port at offset
     * (30, 0). Colour, opacity and font are set so that the round trip has more attributes to
     * compare.
     */
    static DefaultGraphCell vertex(DefaultGraphCell cell, String name, Map nested, int x) {
        MTUserObject uo = new MTUserObject(name);
        uo.putProperty(MTUserObject.keyWidgetType, "Entity");
        uo.putProperty(MTUserObject.keyAnnotation, "proposed");
        uo.putProperty(MTUserObject.keyPriority, "2");
        cell.setUserObject(uo);
        AttributeMap map = new AttributeMap();
        GraphConstants.setBounds(map, new Rectangle2D.Double(x, 20, 60, 40));
        GraphConstants.setBackground(map, new Color(10, 200, 30));
        GraphConstants.setOpaque(map, true);
        GraphConstants.setFont(map, new Font("Dialog", Font.BOLD, 13));
        // The maps are only recorded here; they take effect when the caller passes nested to the
        // model insert.
        nested.put(cell, map);
        DefaultPort port = new DefaultPort();
        AttributeMap portMap = new AttributeMap();
        GraphConstants.setOffset(portMap, new Point(30, 0));
        nested.put(port, portMap);
        // The port becomes the cell's first child, which edge reaches through getChildAt(0).
        cell.add(port);
        return cell;
    }

    /**
     * Builds an edge with bezier style, width 2, a dash pattern and three points, and connects it
     * in cs between the first children of from and to. The routing is passed in so each test edge
     * can carry a different shared router.
     */
    static DefaultEdge edge(DefaultGraphCell from, DefaultGraphCell to, Map nested, ConnectionSet cs, Edge.Routing routing) {
        DefaultEdge edge = new DefaultEdge(new MTUserObject("e"));
        AttributeMap map = new AttributeMap();
        GraphConstants.setRouting(map, routing);
        GraphConstants.setLineStyle(map, GraphConstants.STYLE_BEZIER);
        GraphConstants.setLineWidth(map, 2f);
        GraphConstants.setDashPattern(map, new float[] { 2, 4 });
        // Fixed points let the reopened edge be compared point by point.
        GraphConstants.setPoints(map, Arrays.asList(new Point2D.Double(1, 2), new Point2D.Double(30, 40), new Point2D.Double(5, 6)));
        nested.put(edge, map);
        cs.connect(edge, from.getChildAt(0), to.getChildAt(0));
        return edge;
    }

    /** Fills the graph with every cell class, a group, a routed edge and a self loop. */
    static void fill(MTGraph graph, File iconFile) throws Exception {
        // An 8 by 8 PNG written to iconFile gives the image cell an icon whose width
        // assertSameGraph checks after reading.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", iconFile);
        Map nested = new Hashtable();
        ConnectionSet cs = new ConnectionSet();
        // The x offsets run from 0 to 500 in steps of 100, so the six vertices do not overlap.
        DefaultGraphCell rect = vertex(new DefaultGraphCell(), "Rect", nested, 0);
        DefaultGraphCell ellipse = vertex(new EllipseCell(), "Ellipse", nested, 100);
        DefaultGraphCell round = vertex(new RoundRectangleCell(), "Round", nested, 400);
        DefaultGraphCell image = vertex(new ImageCell(), "Image", nested, 500);
        // nested.get returns the map that vertex stored for the image cell, so the icon joins its
        // other attributes.
        GraphConstants.setIcon((Map)nested.get(image), new ImageIcon(iconFile.getPath()));
        DefaultGraphCell group = new DefaultGraphCell(new MTUserObject("Group"));
        group.add(vertex(new RhombusCell(), "Rhombus", nested, 200));
        group.add(vertex(new DiamondCell(), "Diamond", nested, 300));
        // The children are added before the insert, so inserting the group brings Rhombus and
        // Diamond in with it.
        nested.put(group, new AttributeMap());
        DefaultEdge routed = edge(rect, ellipse, nested, cs, JGraphParallelEdgeRouter.sharedInstance);
        DefaultEdge loop = edge(round, round, nested, cs, SelfLoopRouter.sharedInstance);
        // Only top-level cells are listed; group children and ports come in with their parents,
        // giving 7 roots, 2 nested vertices and 6 ports, 15 cells in all.
        graph.getModel().insert(new Object[] { rect, ellipse, group, round, image, routed, loop }, nested, cs, null, null);
    }

    /** Compares the graphs cell by cell: class, parent, ends, user object and attributes. */
    static void assertSameGraph(MTGraph graph, MTGraph copy) {
        GraphModel m = graph.getModel(), model = copy.getModel();
        // Index i must name the same cell in both graphs, so this depends on getAll returning
        // cells in the same order for each.
        Object[] cells = graph.getAll(), read = copy.getAll();
        List all = Arrays.asList(cells), allRead = Arrays.asList(read);
        // 15 follows from fill: six vertices, six ports, the group and two edges.
        assertEquals(15, read.length);
        assertEquals(cells.length, read.length);
        for (int i = 0; i < cells.length; i++) {
            DefaultGraphCell a = (DefaultGraphCell)cells[i], b = (DefaultGraphCell)read[i];
            assertSame(a.getClass(), b.getClass());
            // The reopened graph holds different objects, so parents and ends are compared by
            // position; a missing parent or end gives -1 on both sides.
            assertEquals(all.indexOf(m.getParent(a)), allRead.indexOf(model.getParent(b)));
            assertEquals(all.indexOf(m.getSource(a)), allRead.indexOf(model.getSource(b)));
            assertEquals(all.indexOf(m.getTarget(a)), allRead.indexOf(model.getTarget(b)));
            // Cells without a user object, here the ports, skip the property comparison.
            if (a.getUserObject() != null)
                assertEquals(((MTUserObject)a.getUserObject()).getProperties(), ((MTUserObject)b.getUserObject()).getProperties());
            Map x = m.getAttributes(a), y = model.getAttributes(b);
            assertEquals(x.keySet(), y.keySet());
            for (Object key : x.keySet()) {
                Object v = x.get(key), w = y.get(key);
                // float arrays such as the dash pattern lack value equality, so they are compared
                // element by element with zero tolerance.
                if (v instanceof float[]) assertArrayEquals((float[])v, (float[])w, 0);
                else if (v instanceof ImageIcon) assertEquals(((ImageIcon)v).getDescription(), ((ImageIcon)w).getDescription());
                else if (key.equals(GraphConstants.ROUTING)) assertSame(v, w);
                else assertEquals(key.toString(), v, w);
            }
        }
        // the icon is loaded again from its file
        assertEquals(8, GraphConstants.getIcon(model.getAttributes(copy.findByName("Image"))).getIconWidth());
    }

    @Test
    public void savedClosedAndReopenedViewShowsTheSameGraph() throws Throwable {
        MTDocument doc = newView("V");
        fill(doc.getGraph(), folder.newFile("icon.png"));
        doc.save();
        // The user script is empty, so a prompt raised here would go unanswered.
        answer(() -> assertTrue(doc.close(true)), () -> {});   // saved: closes without asking
        mergeTool.removeDocument(doc);

        assertTrue(pm.openView("V"));
        MTDocument reopened = (MTDocument)mergeTool.getCurrentDocument();
        // A different document object shows the view was read back from its file rather than the
        // old one being reused.
        assertNotSame(doc, reopened);
        assertEquals("view V", reopened.getComponentTypeAndName());
        assertSameGraph(doc.getGraph(), reopened.getGraph());
    }

    @Test
    public void saveAsWritesAMappingToTheChosenFile() throws Throwable {
        newView("A");
        newView("B");
        pm.insertMapping("AtoB", new File(pm.getAbsolutePath("AtoB", "xml")).toURL(), "A", "B");
        MappingDocument doc = (MappingDocument)mergeTool.getCurrentDocument();
        File copy = new File(folder.getRoot(), "Copy.xml");
        // Save As opens a file chooser; the script types the path and presses the save button,
        // whose label is read from UIManager so it matches the look and feel.
        answer(() -> mergeTool.getCurrentActionMap().get("FileSaveAs").actionPerformed(null), () -> {
            JDialog chooser = await(JDialog.class);
            type(chooser, copy.getPath());
            press(chooser, UIManager.getString("FileChooser.saveButtonText"));
        });
        // The document's filename now points at the copy.
        assertEquals(copy.toURL(), doc.getFilename());
        // The written XML names view A as the mapping's source.
        assertTrue(new String(Files.readAllBytes(copy.toPath())).contains("<source>A</source>"));
    }

    @Test
    public void closeWithUnsavedChangesAsksFirst() throws Throwable {
        MTDocument doc = newView("V");
        // File length after the initial save, used to show that declining to save leaves the file
        // untouched.
        long saved = new File(pm.getAbsolutePath("V", "xml")).length();
        // Inserting a cell gives the document unsaved changes, so close asks first.
        doc.getGraph().getGraphLayoutCache().insert(new DefaultGraphCell(new MTUserObject("A")));
        boolean[] closed = new boolean[1];
        // Cancel stops the close.
        answer(() -> closed[0] = doc.close(true), () -> press(await(JDialog.class), "Cancel"));
        assertFalse(closed[0]);
        // No closes the document without saving.
        answer(() -> closed[0] = doc.close(true), () -> press(await(JDialog.class), "No"));
        assertTrue(closed[0]);
        assertEquals(saved, new File(pm.getAbsolutePath("V", "xml")).length());

        // a save that fails, here because a folder stands at the file's place, keeps it open
        new File(pm.getAbsolutePath("V", "xml")).delete();
        new File(pm.getAbsolutePath("V", "xml")).mkdir();
        answer(() -> closed[0] = doc.close(true), () -> {
            JDialog question = await(JDialog.class);
            press(question, "Yes");
            // Polls up to 100 times at 20 ms, two seconds in all, for the question to go away, so
            // answerMessage acts on the error message rather than on the question.
            for (int i = 0; i < 100 && question.isShowing(); i++) Thread.sleep(20);
            answerMessage();
        });
        // The failed save keeps the document open, so close reports false.
        assertFalse(closed[0]);
    }

    @Test
    public void saveAllSavesTheProjectAndEveryDocumentAndTellsWhenItCannot() throws Throwable {
        // Each view gets an insert, so both have unsaved changes before Save All.
        MTDocument a = newView("A"), b = newView("B");
        a.getGraph().getGraphLayoutCache().insert(new DefaultGraphCell(new MTUserObject("X")));
        b.getGraph().getGraphLayoutCache().insert(new DefaultGraphCell(new MTUserObject("Y")));
        answer(() -> new FileSaveAll(mergeTool).actionPerformed(null), () -> {});
        // Save All writes the project file P.ivu as well as the documents.
        assertTrue(new File(pm.getAbsolutePath("P", "ivu")).isFile());
        // contentModified is false on both, so each document was saved.
        assertFalse(a.contentModified || b.contentModified);

        new File(pm.getAbsolutePath("P", "ivu")).delete();
        // A folder at the project file's place makes saving fail; the script then answers the
        // message that reports it.
        new File(pm.getAbsolutePath("P", "ivu")).mkdir();
        answer(() -> new FileSaveAll(mergeTool).actionPerformed(null), () -> answerMessage());
    }

    @Test
    public void selectingAMergedElementFillsBothProjectionPanes() throws Exception {
        MTDocument doc = newView("M");
        DefaultGraphCell a = new DefaultGraphCell(new MTUserObject("A")), b = new DefaultGraphCell(new MTUserObject("B"));
        doc.getGraph().getGraphLayoutCache().insert(new Object[] { a, b });
        // A trace with two nodes, Car with uid 5 and Bike with uid 9, stored under the key "old"
        // and linked to a's uid below.
        TraceGraph trace = new TraceGraph();
        trace.addNode("Car", "5");
        trace.addNode("Bike", "9");
        Hashtable traces = new Hashtable();
        traces.put("old", trace);
        Vector uids = new Vector();
        uids.add(new StringTuple("old", MergeFixture.uid(a)));
        // Written to M.TraceInfo for view M before any selection, so the panes have data; "Garage"
        // names the diagram that the overview link refers to.
        TraceabilityFileFormatXML.write(new File(pm.getAbsolutePath("M.TraceInfo", "xml")).toURL(), "M", "Garage", traces, new Hashtable(), uids);

        // With two cells selected at once, the view link for Car does not appear.
        SwingUtilities.invokeAndWait(() -> doc.getGraph().setSelectionCells(new Object[] { a, b }));
        assertFalse(text(mergeTool).contains("view://Car/5"));
        // Selecting only a, the cell with a trace, fills both the detailed and the overview pane.
        SwingUtilities.invokeAndWait(() -> doc.getGraph().setSelectionCell(a));
        String text = text(mergeTool);
        assertTrue(text, text.contains("Detailed traceability data") && text.contains("view://Bike/9"));
        assertTrue(text, text.contains("Traceability overview") && text.contains("diagram://Garage/Car"));
    }

    /**
     * Joins the text of every JEditorPane in the tree, depth first, so a test can search all panes
     * at once.
     */
    static String text(Container c) {
        String s = "";
        for (Component child : c.getComponents())
            s += (child instanceof JEditorPane) ? ((JEditorPane)child).getText() : (child instanceof Container) ? text((Container)child) : "";
        return s;
    }

    @Test
    public void overviewRefitsTheWholeGraphOnResize() throws Exception {
        MTDocument doc = newView("V");
        fill(doc.getGraph(), folder.newFile("icon.png"));
        JGraph overview = (JGraph)doc.getOverview();
        SwingUtilities.invokeAndWait(() -> {
            overview.setSize(120, 60);
            // Sizes the overview to 120 by 60 and sends a resize event on the event thread, which
            // triggers the refit.
            overview.dispatchEvent(new ComponentEvent(mergeTool, ComponentEvent.COMPONENT_RESIZED));
        });
        // r is in graph coordinates; multiplying by the scale s gives the extent on screen.
        Rectangle2D r = overview.getCellBounds(overview.getRoots());
        double s = overview.getScale();
        assertTrue(s < 1);
        // A scale below 1 with the scaled far corner inside 120 by 60 shows that the whole graph
        // was shrunk to fit.
        assertTrue(r.getMaxX() * s <= 120 && r.getMaxY() * s <= 60);
    }
}
