package mergetool.core;

import static mergetool.ui.DialogUser.answer;
import static mergetool.ui.DialogUser.await;
import static mergetool.ui.DialogUser.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import mergetool.logic.entities.StringTuple;
import mergetool.logic.entities.TraceGraph;
import mergetool.serialization.DefaultGraphModelFileFormatXMLTest;
import mergetool.serialization.TraceabilityFileFormatXML;
import mergetool.ui.MergeTool;
import mergetool.util.MTConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MTDocumentTest {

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

    MTDocument newView(String name) throws Exception {
        pm.insertView(name, new File(pm.getAbsolutePath(name, "xml")).toURL());
        return (MTDocument)mergeTool.getCurrentDocument();
    }

    @Test
    public void savedClosedAndReopenedViewShowsTheSameGraph() throws Throwable {
        MTDocument doc = newView("V");
        DefaultGraphModelFileFormatXMLTest.fill(doc.getGraph(), folder.newFile("icon.png"));
        doc.save();
        answer(() -> assertTrue(doc.close(true)), () -> {});   // saved: closes without asking
        mergeTool.removeDocument(doc);

        assertTrue(pm.openView("V"));
        MTDocument reopened = (MTDocument)mergeTool.getCurrentDocument();
        assertNotSame(doc, reopened);
        assertEquals("view V", reopened.getComponentTypeAndName());
        DefaultGraphModelFileFormatXMLTest.assertSameGraph(doc.getGraph(), reopened.getGraph());
    }

    @Test
    public void closeWithUnsavedChangesAsksFirst() throws Throwable {
        MTDocument doc = newView("V");
        long saved = new File(pm.getAbsolutePath("V", "xml")).length();
        doc.getGraph().getGraphLayoutCache().insert(new DefaultGraphCell(new MTUserObject("A")));
        boolean[] closed = new boolean[1];
        answer(() -> closed[0] = doc.close(true), () -> press(await(JDialog.class), "Cancel"));
        assertFalse(closed[0]);
        answer(() -> closed[0] = doc.close(true), () -> press(await(JDialog.class), "No"));
        assertTrue(closed[0]);
        assertEquals(saved, new File(pm.getAbsolutePath("V", "xml")).length());
    }

    @Test
    public void selectingAMergedElementFillsBothProjectionPanes() throws Exception {
        MTDocument doc = newView("M");
        DefaultGraphCell a = new DefaultGraphCell(new MTUserObject("A")), b = new DefaultGraphCell(new MTUserObject("B"));
        doc.getGraph().getGraphLayoutCache().insert(new Object[] { a, b });
        TraceGraph trace = new TraceGraph();
        trace.addNode("Car", "5");
        trace.addNode("Bike", "9");
        Hashtable traces = new Hashtable();
        traces.put("old", trace);
        Vector uids = new Vector();
        uids.add(new StringTuple("old", MTGraphTest.uid(a)));
        TraceabilityFileFormatXML.write(new File(pm.getAbsolutePath("M.TraceInfo", "xml")).toURL(), "M", "Garage", traces, new Hashtable(), uids);

        SwingUtilities.invokeAndWait(() -> doc.getGraph().setSelectionCells(new Object[] { a, b }));
        assertFalse(text(mergeTool).contains("view://Car/5"));
        SwingUtilities.invokeAndWait(() -> doc.getGraph().setSelectionCell(a));
        String text = text(mergeTool);
        assertTrue(text, text.contains("Detailed traceability data") && text.contains("view://Bike/9"));
        assertTrue(text, text.contains("Traceability overview") && text.contains("diagram://Garage/Car"));
    }

    static String text(Container c) {
        String s = "";
        for (Component child : c.getComponents())
            s += (child instanceof JEditorPane) ? ((JEditorPane)child).getText() : (child instanceof Container) ? text((Container)child) : "";
        return s;
    }

    @Test
    public void overviewRefitsTheWholeGraphOnResize() throws Exception {
        MTDocument doc = newView("V");
        DefaultGraphModelFileFormatXMLTest.fill(doc.getGraph(), folder.newFile("icon.png"));
        JGraph overview = (JGraph)doc.getOverview();
        SwingUtilities.invokeAndWait(() -> {
            overview.setSize(120, 60);
            overview.dispatchEvent(new ComponentEvent(mergeTool, ComponentEvent.COMPONENT_RESIZED));
        });
        Rectangle2D r = overview.getCellBounds(overview.getRoots());
        double s = overview.getScale();
        assertTrue(s < 1);
        assertTrue(r.getMaxX() * s <= 120 && r.getMaxY() * s <= 60);
    }
}
