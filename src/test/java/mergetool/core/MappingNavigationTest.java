/*
 * Each test opens a new ERD project in its own temporary folder on the MergeTool singleton.
 * Afterwards, on the event thread, every document is closed and the project manager is reset.
 * Helpers save small views, send mouse events at a cell's centre straight to a graph, sample
 * painted colours, and find and activate hyperlinks in editor panes. The tests cover mapping by
 * clicking, including the type check, hover highlight, save and reopen, and right-click removal.
 * They also cover Go Into on diagram cells and following the projection links of a merged element
 * to blinking source cells.
 */
package mergetool.core;

import static mergetool.ui.DialogUser.answer;
import static mergetool.ui.DialogUser.answerMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import mergetool.logic.entities.StringTuple;
import mergetool.logic.entities.TraceGraph;
import mergetool.serialization.TraceabilityFileFormatXML;
import mergetool.ui.MergeTool;
import mergetool.util.MTConstants;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mapping with the mouse, going into a diagram's views and mappings, and
 * following the Projections links of a merged element.
 */
public class MappingNavigationTest {

    /**
     * The rule gives each test a project folder of its own, deleted after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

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

    /** Saves a view with an entity and, below right of it, an attribute. */
    MTGraph view(String name, String entity, String attribute) throws Exception {
        MTGraph graph = new MTGraph(new MTGraphModel());
        MergeFixture.vertex(graph, entity, "Entity", "proposed");
        Map bounds = new Hashtable(), nested = new Hashtable();
        GraphConstants.setBounds(bounds, new Rectangle2D.Double(200, 100, 90, 30));
        nested.put(MergeFixture.vertex(graph, attribute, "Attribute", "proposed"), bounds);
        graph.getModel().edit(nested, null, null, null);
        MergeFixture.saveView(mergeTool, name, graph);
        pm.addView(name);
        return graph;
    }

    /**
     * The event is placed at the centre of the named cell. MOUSE_MOVED carries no button mask, and
     * it is a popup trigger only for BUTTON3. Any button other than BUTTON1 gets the button-3
     * mask, but a move drops the mask anyway, so the NOBUTTON hover sends 0.
     */
    static void mouse(MTGraph graph, int id, String name, int button) throws Exception {
        Rectangle2D r = graph.getCellBounds(graph.findByName(name));
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        graph.dispatchEvent(new MouseEvent(graph, id, 0, id == MouseEvent.MOUSE_MOVED ? 0 : mask,
                (int) r.getCenterX(), (int) r.getCenterY(), 1, button == MouseEvent.BUTTON3, button));
    }

    /**
     * Only a press is sent, with no release.
     */
    static void click(MTGraph graph, String name) throws Exception {
        mouse(graph, MouseEvent.MOUSE_PRESSED, name, MouseEvent.BUTTON1);
    }

    /** The colour the graph shows at the middle of the cell's left border. */
    static Color border(MTGraph graph, String name) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        graph.setSize(400, 300);
        graph.paint(g);
        g.dispose();
        Rectangle2D r = graph.getCellBounds(graph.findByName(name));
        return new Color(image.getRGB((int) r.getX() + 1, (int) r.getCenterY()));
    }

    /**
     * The mapsTo property holds the partner cell itself, or null when the cell is unmapped.
     */
    static Object mapsTo(MTGraph graph, String name) {
        return ((MTUserObject) graph.findByName(name).getUserObject()).getProperty("mapsTo");
    }

    @Test
    public void clickedPairOfOneTypeIsMappedHighlightedSavedAndRemoved() throws Throwable {
        view("A", "Person", "name");
        view("B", "Human", "age");
        answer(() -> pm.insertMapping("AtoB", MergeFixture.url(mergeTool, "AtoB"), "A", "B"), () -> {});
        MappingDocument doc = (MappingDocument) mergeTool.getCurrentDocument();
        MTGraph src = doc.getSourceGraph(), tgt = doc.getTargetGraph();

        String[] error = new String[1];
        Color[] shown = new Color[1];
        answer(() -> {
            border(src, "Person");
            click(src, "Person");
            shown[0] = border(src, "Person");
            // Person is an Entity and age an Attribute, so the responder collects a message
            // beginning "Type mismatch", and no mapping is stored.
            click(tgt, "age");
        }, () -> error[0] = answerMessage());
        assertEquals("the selected source is drawn pink", Color.PINK, shown[0]);
        assertTrue(error[0], error[0].startsWith("Type mismatch"));
        assertNull(mapsTo(src, "Person"));

        answer(() -> {
            click(src, "Person");
            click(tgt, "Human");
            // The hover over the mapped source gives its partner in the target graph a line width
            // of 3.
            mouse(src, MouseEvent.MOUSE_MOVED, "Person", MouseEvent.NOBUTTON);
        }, () -> {});
        assertSame(tgt.findByName("Human"), mapsTo(src, "Person"));
        assertEquals("hover highlights the partner", 3f,
                GraphConstants.getLineWidth(tgt.getGraphLayoutCache().getMapping(tgt.findByName("Human"), false).getAllAttributes()), 0);

        // The mapping is saved, closed and opened again, so the cells checked next are new objects
        // read from disk.
        answer(() -> {
            mergeTool.getCurrentActionMap().get("FileSave").actionPerformed(null);
            mergeTool.removeDocument(doc);
            assertTrue(pm.openMapping("AtoB"));
        }, () -> {});
        MappingDocument reopened = (MappingDocument) mergeTool.getCurrentDocument();
        MTGraph src2 = reopened.getSourceGraph();
        assertSame(reopened.getTargetGraph().findByName("Human"), mapsTo(src2, "Person"));
        // Only the clicked pair was mapped, so name stays without a partner.
        assertNull(mapsTo(src2, "name"));

        answer(() -> {
            click(src2, "Person");
            // A right-button press, which is a popup trigger, on the selected source removes its
            // mapping.
            mouse(src2, MouseEvent.MOUSE_PRESSED, "Person", MouseEvent.BUTTON3);
        }, () -> {});
        assertNull("right-click removes the mapping", mapsTo(src2, "Person"));
    }

    /** Fills a diagram graph with the views a and b and the mapping ab between them. */
    static DefaultGraphCell[] diagram(MTGraph graph, String a, String b, String ab) {
        DefaultGraphCell va = MergeFixture.vertex(graph, a, "View", "proposed");
        DefaultGraphCell vb = MergeFixture.vertex(graph, b, "View", "proposed");
        return new DefaultGraphCell[] { va, vb, MergeFixture.edge(graph, ab, "Mapping", "proposed", va, vb) };
    }

    /**
     * Switches back to the Garage tab first, because each Go Into leaves a different document
     * current. The result is the type and name of the document that is current afterwards.
     */
    String goInto(DefaultGraphCell cell) {
        mergeTool.selectTabWithTitle("Garage");
        mergeTool.getCurrentGraph().setSelectionCell(cell);
        mergeTool.getCurrentActionMap().get("ToolsGoInto").actionPerformed(null);
        return mergeTool.getCurrentDocument().getComponentTypeAndName();
    }

    @Test
    public void goIntoOffersToCreateAMissingViewOrMappingAndOpensAnExistingOne() throws Throwable {
        // Only Car exists as a view. Bike and the mapping CarBike do not exist yet.
        answer(() -> {
            pm.insertView("Car", MergeFixture.url(mergeTool, "Car"));
            pm.insertInterconnectionDiagram("Garage", MTConstants.DIAGRAM_STRUC, MergeFixture.url(mergeTool, "Garage"));
        }, () -> {});
        DefaultGraphCell[] cells = diagram(mergeTool.getCurrentGraph(), "Car", "Bike", "CarBike");

        // Going into a view that does not exist raises a message naming it, and then a view Bike
        // document is current.
        answer(() -> assertEquals("view Bike", goInto(cells[1])),
               () -> assertTrue(answerMessage().contains("Bike does not exist")));
        // The new mapping takes its source and target views from the ends of the diagram edge, Car
        // and Bike.
        answer(() -> assertEquals("mapping CarBike", goInto(cells[2])),
               () -> assertTrue(answerMessage().contains("CarBike does not exist")));
        MappingDocument mapping = (MappingDocument) mergeTool.getCurrentDocument();
        assertEquals("Car", mapping.getSourceView());
        assertEquals("Bike", mapping.getTargetView());
        // Now that both exist, Go Into opens them again with no message.
        answer(() -> {
            mergeTool.removeDocument(mapping);
            assertEquals("mapping CarBike", goInto(cells[2]));
            assertEquals("view Car", goInto(cells[0]));
        }, () -> {});
    }

    /**
     * Searches the component tree depth first and returns the first JEditorPane whose text holds
     * href in double quotes. It returns null when no pane has it.
     */
    static JEditorPane paneWith(Container c, String href) {
        for (Component child : c.getComponents()) {
            JEditorPane pane = child instanceof JEditorPane && ((JEditorPane) child).getText().contains("\"" + href + "\"")
                    ? (JEditorPane) child : child instanceof Container ? paneWith((Container) child, href) : null;
            if (pane != null) return pane;
        }
        return null;
    }

    /** Clicks the link in the pane that shows it, and returns the graph of the document it opens. */
    MTGraph follow(String href) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JEditorPane pane = paneWith(mergeTool, href);
            assertNotNull("no pane shows " + href, pane);
            pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href));
        });
        return mergeTool.getCurrentGraph();
    }

    @Test(timeout = 60000)
    public void projectionLinksOfAMergedElementOpenAndBlinkItsSources() throws Throwable {
        // Car maps Person to Bike's Human, and Garage is a structural diagram joining them by
        // CarBike. View M holds a Human that stands for the merged element.
        MTGraph car = view("Car", "Person", "name");
        DefaultGraphCell person = car.findByName("Person"), human = view("Bike", "Human", "age").findByName("Human");
        MergeFixture.saveMapping(mergeTool, "CarBike", "Car", "Bike", car, new DefaultGraphCell[] { person, human });
        pm.addMapping("CarBike");
        MTGraph garage = new MTGraph(new MTGraphModel());
        diagram(garage, "Car", "Bike", "CarBike");
        MergeFixture.saveView(mergeTool, "Garage", garage);
        pm.addInterconnectionDiagram("Garage", MTConstants.DIAGRAM_STRUC);
        DefaultGraphCell merged = view("M", "Human", "age").findByName("Human");
        String p = MergeFixture.uid(person), h = MergeFixture.uid(human);
        // The trace records each source uid with its view and the CarBike edge between them. It is
        // stored under the key "old", and uids ties that key to the merged node's uid.
        TraceGraph trace = new TraceGraph();
        trace.addNode("Car", p);
        trace.addNode("Bike", h);
        trace.addEdge("CarBike", p, h);
        Hashtable traces = new Hashtable();
        traces.put("old", trace);
        Vector uids = new Vector();
        uids.add(new StringTuple("old", MergeFixture.uid(merged)));
        TraceabilityFileFormatXML.write(MergeFixture.url(mergeTool, "M.TraceInfo"), "M", "Garage", traces, new Hashtable(), uids);

        // Opening M with the merged Human selected makes its projection links appear in a pane.
        SwingUtilities.invokeAndWait(() -> {
            pm.openView("M");
            mergeTool.getCurrentGraph().setSelectionCell(mergeTool.getCurrentGraph().findByName("Human"));
        });
        MTGraph graph = follow("view://Car/" + p);
        assertEquals("view Car", mergeTool.getCurrentDocument().getComponentTypeAndName());
        assertSame(graph.findById(p), graph.getBlinkingCell());

        // A mapping link names both uids and makes the source and target cells blink in their own
        // graphs.
        follow("mapping://CarBike/" + p + "/" + h);
        MappingDocument mapping = (MappingDocument) mergeTool.getCurrentDocument();
        assertSame(mapping.getSourceGraph().findById(p), mapping.getSourceGraph().getBlinkingCell());
        assertSame(mapping.getTargetGraph().findById(h), mapping.getTargetGraph().getBlinkingCell());

        // A diagram link names the mapping edge, which is both blinking and selected.
        graph = follow("diagram://Garage/CarBike");
        assertEquals("diagram Garage", mergeTool.getCurrentDocument().getComponentTypeAndName());
        assertSame(graph.findByName("CarBike"), graph.getBlinkingCell());
        assertSame(graph.findByName("CarBike"), graph.getSelectionCell());
    }
}
