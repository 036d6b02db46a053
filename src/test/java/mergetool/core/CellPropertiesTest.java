/*
 * Drives the Properties dialogs for view and diagram cells, and the colour interpretation dialog,
 * through the registered actions while a second flow answers each dialog. run passes the action to
 * DialogUser.answer together with a user script. That script waits for the dialog window, types
 * texts into it, picks a combo choice on the event thread and presses OK. prop then reads the
 * stored values back from the cell's MTUserObject. Each test starts from an ERD project made by
 * MergeFixture.project, and the @After method removes every open document and resets the project
 * manager on the event thread.
 */
package mergetool.core;

import static mergetool.ui.DialogUser.answer;
import static mergetool.ui.DialogUser.await;
import static mergetool.ui.DialogUser.press;
import static mergetool.ui.DialogUser.type;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import mergetool.ui.ChangeColorInterpretationDialog;
import mergetool.ui.DiagramCellPropertyDialog;
import mergetool.ui.MergeTool;
import mergetool.ui.ViewCellPropertyDialog;
import mergetool.util.AnnotationColorAssigner;
import mergetool.util.MTConstants;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Edit > Properties on views and diagrams and Tools > Change Color Interpretation,
 * driven through the registered actions with the dialogs answered as a user would.
 */
public class CellPropertiesTest {

    MergeTool mergeTool;
    ProjectManager pm;

    @Before
    public void project() throws Exception {
        mergeTool = MergeFixture.project(MTConstants.TYPE_ERD);
        pm = mergeTool.getProjectManager();
        pm.setColorInterpretation(ProjectManager.interpretAsKnowledge); // a new project keeps the last one
    }

    @After
    public void close() throws Exception {
        // invokeAndWait runs the removal and reset on the event thread and blocks until they
        // finish, so the test method returns only after the cleanup.
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractDocument doc : mergeTool.getAllDocuments()) mergeTool.removeDocument(doc);
            pm.reset();
        });
    }

    /**
     * Depth-first search of the component tree for the first JComboBox: a child container is
     * searched before its later siblings, and null comes back when the tree holds none.
     */
    static JComboBox combo(Container c) {
        for (Component child : c.getComponents()) {
            JComboBox found = child instanceof JComboBox ? (JComboBox) child
                    : child instanceof Container ? combo((Container) child) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Runs an action on the event thread while the user fills the dialog it opens. */
    void run(String action, Class<? extends Window> dialog, String choice, String... texts) throws Throwable {
        // The first lambda triggers the action, which opens the dialog; the second plays the user.
        // An unknown action name makes ActionMap.get return null and the call throw
        // NullPointerException.
        answer(() -> mergeTool.getCurrentActionMap().get(action).actionPerformed(null), () -> {
            Window w = await(dialog);
            // The texts are typed before the combo is set; the diagram test passes "V" and "3" and
            // then finds priority 3 on the cell.
            type(w, texts);
            // The combo change runs on the event thread; a null choice leaves the combo's current
            // selection as it is.
            if (choice != null) SwingUtilities.invokeAndWait(() -> combo(w).setSelectedItem(choice));
            press(w, "OK");
        });
    }

    /**
     * Properties live in the cell's MTUserObject; the cast fails for a cell holding any other user
     * object.
     */
    Object prop(DefaultGraphCell cell, String key) {
        return ((MTUserObject) cell.getUserObject()).getProperty(key);
    }

    @Test
    public void propertiesRenameAndAnnotateViewCellsAndSetDiagramPriority() throws Throwable {
        // The new view becomes the current document, so getCurrentGraph below returns its graph.
        pm.insertView("V", new File(pm.getAbsolutePath("V", "xml")).toURL());
        MTGraph graph = mergeTool.getCurrentGraph();
        DefaultGraphCell a = MergeFixture.vertex(graph, "A", "Entity", "proposed");
        DefaultGraphCell b = MergeFixture.vertex(graph, "B", "Entity", "proposed");
        DefaultGraphCell link = MergeFixture.edge(graph, "r", "Link", "proposed", a, b);
        // The uid is read before the rename so the check after it shows that the edit keeps the
        // cell's identity.
        String uid = MergeFixture.uid(a);
        graph.setSelectionCell(a);
        // Renames A to Car and picks "confirmed" in the dialog's combo.
        run("EditCell", ViewCellPropertyDialog.class, "confirmed", "Car");
        assertEquals("Car", graph.convertValueToString(a));
        assertEquals("confirmed", prop(a, "annotation"));
        assertEquals(uid, MergeFixture.uid(a));
        // A confirmed vertex takes AnnotationColorAssigner.costumBlue as its background under the
        // knowledge interpretation set in @Before.
        assertEquals(AnnotationColorAssigner.costumBlue, GraphConstants.getBackground(graph.getModel().getAttributes(a)));
        graph.setSelectionCell(link);
        run("EditCell", ViewCellPropertyDialog.class, "refuted");
        // For an edge the annotation colour goes to the line colour: "refuted" gives magenta.
        assertEquals(Color.MAGENTA, GraphConstants.getLineColor(graph.getModel().getAttributes(link)));
        // Two undos step back over the two edits, the edge's first, so the vertex name returns to
        // A.
        mergeTool.getEditUndoAction().actionPerformed(null);
        mergeTool.getEditUndoAction().actionPerformed(null);
        assertEquals("A", graph.convertValueToString(a));

        // A Structural interconnection diagram now becomes current, so the graph is fetched again.
        pm.insertInterconnectionDiagram("D", "Structural", new File(pm.getAbsolutePath("D", "xml")).toURL());
        graph = mergeTool.getCurrentGraph();
        DefaultGraphCell node = MergeFixture.vertex(graph, "V", "View", "proposed");
        graph.setSelectionCell(node);
        // No combo choice is made here; only the texts are typed.
        run("EditCell", DiagramCellPropertyDialog.class, null, "V", "3");
        assertEquals("3", prop(node, "priority"));
    }

    @Test
    public void genericInterpretationOffersColourNamesAndStoresKnowledgeOnes() throws Throwable {
        pm.insertView("V", new File(pm.getAbsolutePath("V", "xml")).toURL());
        MTGraph graph = mergeTool.getCurrentGraph();
        DefaultGraphCell a = MergeFixture.vertex(graph, "A", "Entity", "refuted");
        // Switches the project to the Generic interpretation through its own dialog.
        run("ToolsChangeColorInterp", ChangeColorInterpretationDialog.class, "Generic");
        assertEquals("Generic", pm.getColorInterpretation());
        graph.setSelectionCell(a);
        // A one-slot array lets the user lambda pass its readings back, since a lambda can only
        // capture effectively final locals.
        Object[][] offered = new Object[1][];
        // Written out rather than using run, because the combo's items must be read before a
        // choice is made.
        answer(() -> mergeTool.getCurrentActionMap().get("EditCell").actionPerformed(null), () -> {
            Window w = await(ViewCellPropertyDialog.class);
            JComboBox c = combo(w);
            offered[0] = new Object[] { c.getSelectedItem(), c.getItemAt(0), c.getItemAt(1), c.getItemAt(2), c.getItemAt(3) };
            SwingUtilities.invokeAndWait(() -> c.setSelectedItem("red"));
            press(w, "OK");
        });
        // Under Generic a refuted cell shows as magenta, and the list offers default, blue,
        // magenta and red in that order.
        assertEquals(Arrays.asList("magenta", "default", "blue", "magenta", "red"), Arrays.asList(offered[0]));
        // Choosing red stores the knowledge-side name "disputed", while the background becomes
        // plain red.
        assertEquals("disputed", prop(a, "annotation"));
        assertEquals(Color.RED, GraphConstants.getBackground(graph.getModel().getAttributes(a)));
    }
}
