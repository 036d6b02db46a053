package mergetool.core;

import static mergetool.ui.DialogUser.answer;
import static mergetool.ui.DialogUser.answerMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.SwingUtilities;

import mergetool.ui.MergeTool;
import mergetool.util.MTConstants;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 13: a mapping made with the mouse in a mapping document, saved and reopened.
 */
public class MappingDocumentTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    MergeTool mergeTool = MergeTool.getInstance();
    ProjectManager pm = mergeTool.getProjectManager();

    @After
    public void closeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractDocument doc : mergeTool.getAllDocuments()) mergeTool.removeDocument(doc);
            pm.reset();
        });
    }

    /** Saves a view with an entity and, right of it, an attribute. */
    void view(String name, String entity, String attribute) throws Exception {
        MTGraph graph = new MTGraph(new MTGraphModel());
        MergeFixture.vertex(graph, entity, "Entity", "proposed");
        DefaultGraphCell a = MergeFixture.vertex(graph, attribute, "Attribute", "proposed");
        Map bounds = new Hashtable(), nested = new Hashtable();
        GraphConstants.setBounds(bounds, new Rectangle2D.Double(200, 100, 90, 30));
        nested.put(a, bounds);
        graph.getModel().edit(nested, null, null, null);
        MergeFixture.saveView(mergeTool, name, graph);
    }

    static void mouse(MTGraph graph, int id, String name, int button) throws Exception {
        Rectangle2D r = graph.getCellBounds(graph.findByName(name));
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        graph.dispatchEvent(new MouseEvent(graph, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : mask,
                (int) r.getCenterX(), (int) r.getCenterY(), 1, button == MouseEvent.BUTTON3, button));
    }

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

    static Object mapsTo(MTGraph graph, String name) {
        return ((MTUserObject) graph.findByName(name).getUserObject()).getProperty("mapsTo");
    }

    @Test
    public void clickedPairOfOneTypeIsMappedHighlightedSavedAndRemoved() throws Throwable {
        pm.openProjectNew(MTConstants.TYPE_ERD, "P", folder.getRoot().getPath(), "");
        pm.addView("A");
        pm.addView("B");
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
            click(tgt, "age");
        }, () -> error[0] = answerMessage());
        assertEquals("the selected source is drawn pink", Color.PINK, shown[0]);
        assertTrue(error[0], error[0].startsWith("Type mismatch"));
        assertNull(mapsTo(src, "Person"));

        SwingUtilities.invokeAndWait(() -> {
            try {
                click(src, "Person");
                click(tgt, "Human");
                mouse(src, MouseEvent.MOUSE_MOVED, "Person", MouseEvent.NOBUTTON);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(tgt.findByName("Human"), mapsTo(src, "Person"));
        assertEquals("hover highlights the partner", 3f,
                GraphConstants.getLineWidth(tgt.getGraphLayoutCache().getMapping(tgt.findByName("Human"), false).getAllAttributes()), 0);

        SwingUtilities.invokeAndWait(() -> {
            mergeTool.getCurrentActionMap().get("FileSave").actionPerformed(null);
            mergeTool.removeDocument(doc);
        });
        answer(() -> assertTrue(pm.openMapping("AtoB")), () -> {});
        MappingDocument reopened = (MappingDocument) mergeTool.getCurrentDocument();
        MTGraph src2 = reopened.getSourceGraph();
        assertSame(reopened.getTargetGraph().findByName("Human"), mapsTo(src2, "Person"));
        assertNull(mapsTo(src2, "name"));

        SwingUtilities.invokeAndWait(() -> {
            try {
                click(src2, "Person");
                mouse(src2, MouseEvent.MOUSE_PRESSED, "Person", MouseEvent.BUTTON3);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertNull("right-click removes the mapping", mapsTo(src2, "Person"));
    }
}
