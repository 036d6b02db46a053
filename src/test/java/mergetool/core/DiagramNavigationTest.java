package mergetool.core;

import static mergetool.ui.DialogUser.answer;
import static mergetool.ui.DialogUser.answerMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import mergetool.logic.entities.StringTuple;
import mergetool.logic.entities.TraceGraph;
import mergetool.serialization.TraceabilityFileFormatXML;
import mergetool.ui.MergeTool;
import mergetool.util.MTConstants;

import org.jgraph.graph.DefaultGraphCell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 14 and 17: going from an interconnection diagram into its views and mappings, and from
 * the Projections panes of a merged view to the elements it came from.
 */
public class DiagramNavigationTest {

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

    /** Fills a diagram graph with the views a and b and the mapping ab between them. */
    static DefaultGraphCell[] diagram(MTGraph graph, String a, String b, String ab) {
        DefaultGraphCell va = MergeFixture.vertex(graph, a, "View", "proposed");
        DefaultGraphCell vb = MergeFixture.vertex(graph, b, "View", "proposed");
        return new DefaultGraphCell[] { va, vb, MergeFixture.edge(graph, ab, "Mapping", "proposed", va, vb) };
    }

    void goInto(DefaultGraphCell cell) {
        mergeTool.getCurrentGraph().setSelectionCell(cell);
        mergeTool.getCurrentActionMap().get("ToolsGoInto").actionPerformed(null);
    }

    @Test
    public void goIntoOffersToCreateAMissingViewOrMappingAndOpensAnExistingOne() throws Throwable {
        answer(() -> {
            pm.insertView("Car", MergeFixture.url(mergeTool, "Car"));
            pm.insertInterconnectionDiagram("Garage", MTConstants.DIAGRAM_STRUC, MergeFixture.url(mergeTool, "Garage"));
        }, () -> {});
        DefaultGraphCell[] cells = diagram(mergeTool.getCurrentGraph(), "Car", "Bike", "CarBike");

        answer(() -> goInto(cells[1]), () -> assertTrue(answerMessage().contains("Bike does not exist")));
        assertEquals("view Bike", mergeTool.getCurrentDocument().getComponentTypeAndName());
        answer(() -> {
            mergeTool.selectTabWithTitle("Garage");
            goInto(cells[2]);
        }, () -> assertTrue(answerMessage().contains("CarBike does not exist")));
        MappingDocument mapping = (MappingDocument) mergeTool.getCurrentDocument();
        assertEquals("Car", mapping.getSourceView());
        assertEquals("Bike", mapping.getTargetView());

        answer(() -> {
            mergeTool.removeDocument(mapping);
            mergeTool.selectTabWithTitle("Garage");
            goInto(cells[2]);
        }, () -> {});
        assertEquals("mapping CarBike", mergeTool.getCurrentDocument().getComponentTypeAndName());
        answer(() -> {
            mergeTool.selectTabWithTitle("Garage");
            goInto(cells[0]);
        }, () -> {});
        assertEquals("view Car", mergeTool.getCurrentDocument().getComponentTypeAndName());
    }

    /** The links of both Projections panes, the detailed one first. */
    static List<String[]> links(Container c, List<String[]> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof JEditorPane && ((JEditorPane) child).getDocument() instanceof HTMLDocument) {
                HTMLDocument.Iterator it = ((HTMLDocument) ((JEditorPane) child).getDocument()).getIterator(HTML.Tag.A);
                for (; it.isValid(); it.next())
                    found.add(new String[] { String.valueOf(found.size()), (String) it.getAttributes().getAttribute(HTML.Attribute.HREF) });
            } else if (child instanceof Container) links((Container) child, found);
        }
        return found;
    }

    static JEditorPane paneWith(Container c, String href) {
        for (Component child : c.getComponents()) {
            if (child instanceof JEditorPane && ((JEditorPane) child).getText().contains("\"" + href + "\""))
                return (JEditorPane) child;
            if (child instanceof Container && paneWith((Container) child, href) != null)
                return paneWith((Container) child, href);
        }
        return null;
    }

    /** Activates the link as a click on it in the pane that shows it. */
    void follow(String href) {
        JEditorPane pane = paneWith(mergeTool, href);
        pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href));
    }

    @Test(timeout = 60000)
    public void projectionLinksOfAMergedElementOpenAndBlinkItsSources() throws Throwable {
        MTGraph car = new MTGraph(new MTGraphModel()), bike = new MTGraph(new MTGraphModel());
        DefaultGraphCell person = MergeFixture.vertex(car, "Person", "Entity", "proposed");
        DefaultGraphCell human = MergeFixture.vertex(bike, "Human", "Entity", "proposed");
        MergeFixture.saveView(mergeTool, "Car", car);
        MergeFixture.saveView(mergeTool, "Bike", bike);
        MergeFixture.saveMapping(mergeTool, "CarBike", "Car", "Bike", car, new DefaultGraphCell[] { person, human });
        MTGraph garage = new MTGraph(new MTGraphModel());
        diagram(garage, "Car", "Bike", "CarBike");
        MergeFixture.saveView(mergeTool, "Garage", garage);
        MTGraph merged = new MTGraph(new MTGraphModel());
        DefaultGraphCell m = MergeFixture.vertex(merged, "Human", "Entity", "proposed");
        MergeFixture.saveView(mergeTool, "M", merged);
        String p = MergeFixture.uid(person), h = MergeFixture.uid(human);
        TraceGraph trace = new TraceGraph();
        trace.addNode("Car", p);
        trace.addNode("Bike", h);
        trace.addEdge("CarBike", p, h);
        Hashtable traces = new Hashtable();
        traces.put("old", trace);
        Vector uids = new Vector();
        uids.add(new StringTuple("old", MergeFixture.uid(m)));
        TraceabilityFileFormatXML.write(MergeFixture.url(mergeTool, "M.TraceInfo"), "M", "Garage", traces, new Hashtable(), uids);
        pm.addView("Car");
        pm.addView("Bike");
        pm.addView("M");
        pm.addMapping("CarBike");
        pm.addInterconnectionDiagram("Garage", MTConstants.DIAGRAM_STRUC);

        SwingUtilities.invokeAndWait(() -> {
            pm.openView("M");
            mergeTool.getCurrentGraph().setSelectionCell(mergeTool.getCurrentGraph().findByName("Human"));
        });
        List<String> hrefs = new ArrayList<>();
        for (String[] link : links(mergeTool, new ArrayList<>())) hrefs.add(link[1]);
        assertTrue(hrefs.toString(), hrefs.containsAll(java.util.Arrays.asList("view://Car/" + p,
                "mapping://CarBike/" + p + "/" + h, "diagram://Garage/Bike", "diagram://Garage/CarBike")));

        SwingUtilities.invokeAndWait(() -> follow("view://Car/" + p));
        assertEquals("view Car", mergeTool.getCurrentDocument().getComponentTypeAndName());
        assertSame(mergeTool.getCurrentGraph().findById(p), mergeTool.getCurrentGraph().getBlinkingCell());

        SwingUtilities.invokeAndWait(() -> follow("mapping://CarBike/" + p + "/" + h));
        MappingDocument mapping = (MappingDocument) mergeTool.getCurrentDocument();
        assertSame(mapping.getSourceGraph().findById(p), mapping.getSourceGraph().getBlinkingCell());
        assertSame(mapping.getTargetGraph().findById(h), mapping.getTargetGraph().getBlinkingCell());

        SwingUtilities.invokeAndWait(() -> follow("diagram://Garage/CarBike"));
        MTGraph diagram = mergeTool.getCurrentGraph();
        assertEquals("diagram Garage", mergeTool.getCurrentDocument().getComponentTypeAndName());
        assertSame(diagram.findByName("CarBike"), diagram.getBlinkingCell());
        assertSame(diagram.findByName("CarBike"), diagram.getSelectionCell());
    }
}
