/*
 * Drives a project through its life the way a user does: each file action opens a modal dialog,
 * and DialogUser.answer runs the action on the event thread while a second thread fills in and
 * confirms the dialog. The shared MergeTool and its ProjectManager outlive each test, so
 * closeProject runs before and after every test and leaves no project open. Each test builds its
 * project in a fresh temporary folder. The static helpers turn tree nodes, iterators and saved
 * graphs into lists and maps, so the results can be compared with plain equality.
 */
package mergetool.core;

import static mergetool.ui.DialogUser.answer;
import static mergetool.ui.DialogUser.answerMessage;
import static mergetool.ui.DialogUser.answerMessagesUntil;
import static mergetool.ui.DialogUser.await;
import static mergetool.ui.DialogUser.press;
import static mergetool.ui.DialogUser.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import mergetool.action.FileCloseProject;
import mergetool.action.FileNew;
import mergetool.action.FileNewProject;
import mergetool.action.FileOpenProject;
import mergetool.serialization.DefaultGraphModelFileFormatXML;
import mergetool.serialization.MappingFileFormatXML;
import mergetool.ui.CloneAndEvolveDialog;
import mergetool.ui.MergeTool;
import mergetool.ui.NewComponentDialog;
import mergetool.ui.NewProjectDialog;
import mergetool.ui.OpenProjectDialog;
import mergetool.util.MTConstants;
import mergetool.util.resources.Translator;

import org.jgraph.graph.DefaultGraphCell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Projects made, filled, closed and reopened, and views cloned, as a user does it through the
 * actions, the project tree and their dialogs.
 */
public class ProjectLifecycleTest {

    /**
     * TemporaryFolder gives each test an empty folder and deletes it afterwards, so files from one
     * test cannot make a name count as in use in another.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * getInstance hands out one shared instance, so these fields see whatever state earlier tests
     * left behind; closeProject is what resets it.
     */
    MergeTool mergeTool = MergeTool.getInstance();
    ProjectManager pm = mergeTool.getProjectManager();

    /** Leaves no project open, whatever earlier tests in this program did. */
    @Before @After
    public void closeProject() throws Throwable {
        // Documents that ask to save their changes are saved.
        if (pm.isAProjectOpen())
            answer(() -> new FileCloseProject(mergeTool).actionPerformed(null),
                   () -> answerMessagesUntil(() -> !pm.isAProjectOpen()));
    }

    @Test
    public void projectKeepsItsComponentsAndUidSeedWhenClosedAndReopened() throws Throwable {
        // The project file lands in this folder as Doors.ivu, the name the later close and reopen
        // steps rebuild by hand.
        String dir = folder.getRoot().getPath();
        // The new-project dialog's text fields are filled in window order: the name, the folder
        // and an empty third field.
        answer(() -> new FileNewProject(mergeTool).actionPerformed(null), () -> {
            NewProjectDialog dialog = await(NewProjectDialog.class);
            type(dialog, "Doors", dir, "");
            press(dialog, "OK");
        });
        // A fresh project tree has these three groups in this order, and the later checks reach
        // views, mappings and diagrams by child index 0, 1 and 2.
        assertEquals(Arrays.asList("Views", "Mappings", "Diagrams"), children(pm.projectTree.getModel().getRoot()));

        // The insertions run on the event thread through answer, with a user who does nothing,
        // because they open documents in the window.
        answer(() -> {
            pm.insertView("Car", MergeFixture.url(mergeTool, "Car"));
            pm.insertView("Bike & Trike", MergeFixture.url(mergeTool, "Bike & Trike"));
            // The mapping names its two views as its ends, so both views are inserted before it.
            pm.insertMapping("CarBike", MergeFixture.url(mergeTool, "CarBike"), "Car", "Bike & Trike");
            pm.insertInterconnectionDiagram("Garage", MTConstants.DIAGRAM_STRUC, MergeFixture.url(mergeTool, "Garage"));
        }, () -> {});
        // getNextUid hands out a uid itself, so if it returns 41 here, the reopened project's
        // first call must return 42.
        int seed = pm.getNextUid() + 1;
        // a project file that cannot be written, here because a folder stands at its place, is
        // reported and keeps the project and its documents open
        File projectFile = new File(dir, "Doors.ivu");
        // A directory with the project file's name makes writing Doors.ivu fail on close.
        projectFile.mkdir();
        // The failure shows one message box, which answerMessage closes.
        answer(() -> new FileCloseProject(mergeTool).actionPerformed(null), () -> answerMessage());
        assertTrue(pm.isAProjectOpen());
        // All four inserted documents are still open after the failed close.
        assertEquals(4, mergeTool.getAllDocuments().length);
        // Removing the empty directory lets the next close write the file; closeProject answers
        // any save questions on the way.
        projectFile.delete();
        closeProject();
        assertFalse(pm.isAProjectOpen());

        // The open-project dialog has one field, the path of the project file.
        answer(() -> new FileOpenProject(mergeTool).actionPerformed(null), () -> {
            OpenProjectDialog dialog = await(OpenProjectDialog.class);
            type(dialog, new File(dir, "Doors.ivu").getPath());
            press(dialog, "OK");
        });
        assertEquals(MTConstants.TYPE_ERD, pm.getProjectType());
        assertEquals(dir, pm.getProjectPath());
        // The uid seed survived the round trip, so uids handed out after reopening cannot repeat
        // earlier ones.
        assertEquals(seed, pm.getNextUid());
        Object root = pm.projectTree.getModel().getRoot();
        TreeModel tree = pm.projectTree.getModel();
        assertEquals("Doors", root.toString());
        assertEquals(Arrays.asList("Car", "Bike & Trike"), children(tree.getChild(root, 0)));
        assertEquals(Arrays.asList("CarBike"), children(tree.getChild(root, 1)));
        assertEquals(Arrays.asList("Garage"), children(tree.getChild(root, 2)));
        // Each open call returns true when its component reopens from the saved file; && stops at
        // the first false.
        assertTrue(pm.openView("Bike & Trike") && pm.openMapping("CarBike") && pm.openInterconnectionDiagram("Garage"));
    }

    @Test
    public void newComponentRefusesAnEmptyNameAndOneInUse() throws Throwable {
        // The project is opened directly, without a dialog, because only the new-component dialog
        // is under test here.
        pm.openProjectNew(MTConstants.TYPE_ERD, "P", folder.getRoot().getPath(), "");
        pm.addView("Car");
        answer(() -> new FileNew(mergeTool).actionPerformed(null), () -> {
            NewComponentDialog dialog = await(NewComponentDialog.class);
            // OK with the name field left empty brings up one message, and the dialog stays open
            // for another try.
            press(dialog, "OK");
            answerMessage();
            assertTrue("stays open after an empty name", dialog.isShowing());
            // "car" differs from "Car" only in case, yet it is refused as in use.
            type(dialog, "car");
            press(dialog, "OK");
            assertEquals(Translator.getString("ComponentAlreadyExists"), answerMessage());
        });
        // Neither attempt added a view, and no car.xml file was written.
        assertEquals(Arrays.asList("Car"), list(pm.getProjectViews()));
        assertFalse(new File(pm.getAbsolutePath("car", "xml")).exists());
    }

    @Test
    public void cloneAndEvolveGivesFreshUidsAndMapsEveryElementToItsClone() throws Throwable {
        pm.openProjectNew(MTConstants.TYPE_ERD, "P", folder.getRoot().getPath(), "");
        answer(() -> pm.insertView("Car", MergeFixture.url(mergeTool, "Car")), () -> {});
        // An in-memory graph with two entities and one link, three cells in all, is saved over the
        // Car view, so the clone starts from known content.
        MTGraph car = new MTGraph(new MTGraphModel());
        DefaultGraphCell person = MergeFixture.vertex(car, "Person", "Entity", "proposed");
        DefaultGraphCell vehicle = MergeFixture.vertex(car, "Vehicle", "Entity", "proposed");
        MergeFixture.edge(car, "owns", "Link", "proposed", person, vehicle);
        MergeFixture.saveView(mergeTool, "Car", car);

        // Child 0 of the root is the Views group; its first child is Car, the only view.
        DefaultMutableTreeNode views = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) pm.projectTree.getModel().getRoot()).getChildAt(0);
        TreePath path = new TreePath(((DefaultMutableTreeNode) views.getFirstChild()).getPath());
        // cloneAndEvolve takes the tree path of the view to copy; its dialog asks first for the
        // new view's name and then for the mapping's name.
        answer(() -> pm.cloneAndEvolve(path), () -> {
            CloneAndEvolveDialog dialog = await(CloneAndEvolveDialog.class);
            // "car" collides with the existing Car regardless of case, so one message comes back.
            type(dialog, "car", "CarToCar2");
            press(dialog, "OK");
            assertEquals(Translator.getString("ComponentAlreadyExists"), answerMessage());
            assertTrue("stays open after a name in use", dialog.isShowing());
            // Only the first field is retyped; the mapping name CarToCar2 typed earlier stays in
            // place.
            type(dialog, "Car2");
            press(dialog, "OK");
        });
        assertEquals(Arrays.asList("Car", "Car2"), list(pm.getProjectViews()));
        assertEquals(Arrays.asList("CarToCar2"), list(pm.getProjectMappings()));

        // Each map goes from uid to cell value; the original has three entries: Person, Vehicle
        // and owns.
        Map original = names(read("Car")), clone = names(read("Car2"));
        assertEquals(3, original.size());
        // The intersection of the two uid sets; it is empty only if no clone cell reuses an
        // original uid.
        Set fresh = new HashSet(clone.keySet());
        fresh.retainAll(original.keySet());
        assertEquals("clone uids are fresh", Collections.emptySet(), fresh);

        String[] ends = new String[2];
        Hashtable mapping = new Hashtable();
        // parseMappingDocument fills ends with the source and target view names, and fills mapping
        // with source uid to target uid.
        MappingFileFormatXML.parseMappingDocument(MergeFixture.url(mergeTool, "CarToCar2"), ends, mapping);
        assertEquals(Arrays.asList("Car", "Car2"), Arrays.asList(ends));
        assertEquals(original.keySet(), mapping.keySet());
        // For each original uid, the uid it maps to names a clone cell with the same value; for
        // example, Person's uid maps to the uid of the clone's Person.
        for (Object uid : original.keySet())
            assertEquals(original.get(uid), clone.get(mapping.get(uid)));
    }

    /**
     * The graph is read back from the saved file, so the checks see what was written, not what is
     * in memory.
     */
    MTGraph read(String view) throws Exception {
        MTGraph graph = new MTGraph(new MTGraphModel());
        DefaultGraphModelFileFormatXML.instance().read(MergeFixture.url(mergeTool, view), graph);
        return graph;
    }

    /** uid to name of the graph's vertices and edges */
    static Map names(MTGraph graph) {
        // Only vertices and edges are kept; cells that are neither are skipped, so the three-cell
        // Car graph gives three entries.
        Map names = new Hashtable();
        for (Object cell : graph.getAll())
            if (graph.isVertex(cell) || graph.isEdge(cell))
                names.put(MergeFixture.uid((DefaultGraphCell) cell), MergeFixture.value((DefaultGraphCell) cell));
        return names;
    }

    /**
     * Collects the toString of a tree node's direct children in child order.
     */
    static List children(Object node) {
        List names = new ArrayList();
        for (int i = 0; i < ((DefaultMutableTreeNode) node).getChildCount(); i++)
            names.add(((DefaultMutableTreeNode) node).getChildAt(i).toString());
        return names;
    }

    /**
     * Drains the iterator into a list in iteration order, so a comparison with Arrays.asList
     * checks the order too.
     */
    static List list(Iterator it) {
        List items = new ArrayList();
        while (it.hasNext()) items.add(it.next());
        return items;
    }
}
