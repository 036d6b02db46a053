/*
 * Exercises the EditCopy, EditCut and EditPaste actions on a view holding two vertices and a link,
 * then saves, closes and reopens the view. Cells are compared through uid sets: uids gathers the
 * uid of each root cell, and set differences isolate what each paste added. The final checks show
 * that the reopened view holds exactly the saved uids and that the project's next uid lies above
 * each of them.
 */
package mergetool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import mergetool.ui.MergeTool;
import mergetool.util.MTConstants;

import org.jgraph.graph.DefaultGraphCell;
import org.junit.After;
import org.junit.Test;

/**
 * Edit > Cut, Copy and Paste: pasted cells are working cells of the view with fresh uids
 * that a saved and reopened view keeps.
 */
public class ClipboardTest {

    MergeTool mergeTool;

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractDocument doc : mergeTool.getAllDocuments()) mergeTool.removeDocument(doc);
            mergeTool.getProjectManager().reset();
        });
    }

    /**
     * Runs the named action on the event thread with a real ActionEvent whose command is the
     * action name, and waits for it to finish.
     */
    void act(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> mergeTool.getCurrentActionMap().get(name).actionPerformed(
                new ActionEvent(mergeTool, ActionEvent.ACTION_PERFORMED, name)));
    }

    /**
     * Only roots are visited, and uids go into a set, so two roots sharing a uid would count once;
     * the size checks below rely on this to expose reused uids.
     */
    Set<String> uids(MTGraph graph) {
        Set<String> uids = new HashSet<String>();
        for (Object cell : graph.getRoots()) uids.add(MergeFixture.uid((DefaultGraphCell) cell));
        return uids;
    }

    @Test
    public void cutCopyPasteGiveWorkingCellsWithFreshUidsThatSavingKeeps() throws Exception {
        mergeTool = MergeFixture.project(MTConstants.TYPE_ERD);
        ProjectManager pm = mergeTool.getProjectManager();
        pm.insertView("V", new File(pm.getAbsolutePath("V", "xml")).toURL());
        MTDocument doc = (MTDocument) mergeTool.getCurrentDocument();
        MTGraph graph = doc.getGraph();
        DefaultGraphCell a = MergeFixture.vertex(graph, "A", "Entity", "proposed");
        DefaultGraphCell b = MergeFixture.vertex(graph, "B", "Attribute", "proposed");
        MergeFixture.edge(graph, "r", "Link", "proposed", a, b);
        Set<String> original = uids(graph);

        graph.setSelectionCells(graph.getRoots());
        act("EditCopy");
        act("EditPaste");
        // Three original roots plus three pasted copies.
        assertEquals(6, graph.getRoots().length);
        Set<String> all = uids(graph);
        // Six distinct uids means no pasted cell reuses an original's uid.
        assertEquals(6, all.size());
        assertTrue(all.containsAll(original));
        // What remains are the uids of the pasted cells.
        all.removeAll(original);
        DefaultGraphCell pastedA = null, pastedEdge = null;
        for (String uid : all) {
            DefaultGraphCell cell = graph.findById(uid);
            if ("A".equals(MergeFixture.value(cell))) pastedA = cell;
            if (graph.isEdge(cell)) pastedEdge = cell;
        }
        assertNotNull(pastedA);
        assertEquals("Entity", ((MTUserObject) pastedA.getUserObject()).getProperty("widgetType"));
        // The pasted edge is wired to the pasted A's port, not to the original A's.
        assertSame(pastedA.getChildAt(0), graph.getModel().getSource(pastedEdge));

        // Cut takes the vertex (JGraph leaves its edge dangling); paste brings a clone with a fresh uid.
        graph.setSelectionCell(a);
        act("EditCut");
        // Cut removes the vertex from the model.
        assertFalse(graph.getModel().contains(a));
        act("EditPaste");
        Set<String> pasted = uids(graph);
        // Removing both earlier sets leaves only the uid of the cell the second paste brought in.
        pasted.removeAll(all);
        pasted.removeAll(original);
        assertEquals(1, pasted.size());
        assertEquals("A", MergeFixture.value(graph.findById(pasted.iterator().next())));

        // The set read right after saving is what the reopened view must match.
        doc.save();
        Set<String> saved = uids(graph);
        mergeTool.removeDocument(doc);
        assertTrue(pm.openView("V"));
        assertEquals(saved, uids(mergeTool.getCurrentGraph()));
        // Uids are numeric strings; each saved uid is below the next one the project would issue,
        // so the next new cell's uid differs from all of them.
        for (String uid : saved) assertTrue(pm.getNextUid() > Integer.parseInt(uid));
    }
}
