/*
 * Runs the EPS and Graphviz export actions end to end through their save dialogs, against one view
 * built once for all tests. view opens an empty project in a temporary folder, adds a view and
 * inserts three labelled vertices with one port each and two edges, Alpha to Beta and Beta to
 * Gamma. export runs an action by its map name and answers its file chooser through DialogUser.
 * The EPS tests check header, labels and bounding box, plus a failing write; the Graphviz test
 * parses node and edge lines back into label pairs.
 */
package mergetool.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import mergetool.core.MTDocument;
import mergetool.core.MTGraph;
import mergetool.core.MTUserObject;
import mergetool.ui.DialogUser;
import mergetool.ui.MergeTool;
import mergetool.util.MTConstants;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File > Export EPS and Export Graphviz on a view of three nodes and two edges.
 */
public class FileExportTest {

    static final String[] LABELS = { "Alpha", "Beta", "Gamma" };

    static MergeTool mergeTool;
    static MTGraph graph;
    static File dir;

    @BeforeClass
    public static void view() throws Exception {
        dir = Files.createTempDirectory("export").toFile();
        SwingUtilities.invokeAndWait(() -> {
            mergeTool = MergeTool.getInstance();
            // Passes an empty binary path, which the new project dialog also allows.
            mergeTool.getProjectManager().openProjectNew(MTConstants.TYPE_ERD, "P", dir.getPath(), "");
            MTDocument doc = mergeTool.addViewDocument("view", null, null, null);
            graph = doc.getGraph();
            DefaultGraphCell[] v = new DefaultGraphCell[3];
            Map attributes = new HashMap();
            ConnectionSet cs = new ConnectionSet();
            for (int i = 0; i < 3; i++) {
                v[i] = new DefaultGraphCell(new MTUserObject(LABELS[i]));
                v[i].add(new DefaultPort());
                AttributeMap map = new AttributeMap();
                // Vertex i sits at x 40 + 150i and y 30, or 110 for odd i, each 90 by 30: Alpha at
                // (40,30), Beta at (190,110), Gamma at (340,30), so the cells span 390 by 110.
                GraphConstants.setBounds(map, new Rectangle2D.Double(40 + 150 * i, 30 + 80 * (i % 2), 90, 30));
                attributes.put(v[i], map);
            }
            DefaultEdge ab = new DefaultEdge(new MTUserObject(""));
            DefaultEdge bc = new DefaultEdge(new MTUserObject(""));
            // Each edge joins the vertices through their single port, child 0.
            cs.connect(ab, v[0].getChildAt(0), v[1].getChildAt(0));
            cs.connect(bc, v[1].getChildAt(0), v[2].getChildAt(0));
            // One insert with the attribute map and connection set adds cells, bounds and links in
            // a single model edit.
            graph.getModel().insert(new Object[] { v[0], v[1], v[2], ab, bc }, attributes, cs, null, null);
        });
    }

    /** Runs the action as the menu would and answers its save dialog with the file name. */
    static void export(String action, File file) throws Throwable {
        // Runs the action with a null event while the second block waits for its dialog, checks
        // that the dialog's first content component is a file chooser, types the path and presses
        // the look and feel's save button text.
        DialogUser.answer(() -> mergeTool.getCurrentActionMap().get(action).actionPerformed(null), () -> {
            Window dialog = DialogUser.await(JDialog.class);
            assertTrue(((JDialog) dialog).getContentPane().getComponent(0) instanceof JFileChooser);
            DialogUser.type(dialog, file.getPath());
            DialogUser.press(dialog, UIManager.getString("FileChooser.saveButtonText"));
        });
    }

    @Test
    public void epsShowsTheWholeViewWithItsLabels() throws Throwable {
        File file = new File(dir, "view.eps");
        export("FileExportEPS", file);
        String eps = new String(Files.readAllBytes(file.toPath()));
        assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0"));
        for (String label : LABELS) {
            // Each label must appear as a PostScript string followed by show, for example "(Alpha)
            // show"; the label is the failure message.
            assertTrue(label, eps.contains("(" + label + ") show"));
        }
        Matcher box = Pattern.compile("%%BoundingBox: 0 0 (\\d+) (\\d+)").matcher(eps);
        assertTrue(box.find());
        Rectangle2D cells = graph.getCellBounds(graph.getRoots());
        int width = Integer.parseInt(box.group(1));
        int height = Integer.parseInt(box.group(2));
        // The box starts at 0 0, so its size must cover the cells' 390 by 110 and exceed them by
        // at most an inset on each side plus one.
        assertTrue(width >= cells.getWidth() && width <= cells.getWidth() + 2 * FileExportEPS.INSET + 1);
        assertTrue(height >= cells.getHeight() && height <= cells.getHeight() + 2 * FileExportEPS.INSET + 1);
    }

    @Test
    public void epsFailureIsReported() throws Throwable {
        // The parent folder "missing" is never created, so the write must fail.
        File file = new File(new File(dir, "missing"), "view.eps");
        String[] message = new String[1];
        DialogUser.answer(() -> mergeTool.getCurrentActionMap().get("FileExportEPS").actionPerformed(null), () -> {
            Window dialog = DialogUser.await(JDialog.class);
            DialogUser.type(dialog, file.getPath());
            DialogUser.press(dialog, UIManager.getString("FileChooser.saveButtonText"));
            message[0] = DialogUser.answerMessage();
        });
        // The reported text must name the target path, and no file may be left behind.
        assertTrue(message[0], message[0].contains(file.getPath()));
        assertFalse(file.exists());
    }

    @Test
    public void dotHasEveryNodeAndEdge() throws Throwable {
        File file = new File(dir, "view.dot");
        export("FileExportGraphviz", file);
        String dot = new String(Files.readAllBytes(file.toPath()));
        Map<String, String> labels = new HashMap<String, String>();
        // Maps each node id to its label; the labels are single words, so the \w+ group matches
        // all three.
        Matcher node = Pattern.compile("(\\w+) \\[label=\"(\\w+)\"\\];").matcher(dot);
        while (node.find()) {
            labels.put(node.group(1), node.group(2));
        }
        assertEquals(new HashSet<String>(Arrays.asList(LABELS)), new HashSet<String>(labels.values()));
        Set<String> edges = new HashSet<String>();
        Matcher edge = Pattern.compile("(\\w+) -> (\\w+)").matcher(dot);
        while (edge.find()) {
            // Ids are turned back into labels, so the check holds whatever ids the export picks;
            // an id without a node line gives "null" and fails the equality.
            edges.add(labels.get(edge.group(1)) + "->" + labels.get(edge.group(2)));
        }
        assertEquals(new HashSet<String>(Arrays.asList("Alpha->Beta", "Beta->Gamma")), edges);
    }
}
