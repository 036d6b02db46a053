/*
 * Tests the merge in three ways. It runs Tools > Compute Merge through the user interface with its
 * naming dialog. It calls the smallest-equivalence generator directly. It builds MTMergeWrapper
 * from view and mapping lists. MergeFixture writes the views and mappings as XML into a fresh
 * project, and views and mappings supply the tuples the wrapper is given. The first test then
 * reads back the written trace file and checks the lineage and the unifier recorded for the merged
 * node.
 */
package mergetool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import mergetool.logic.algorithms.SmallestEquivalenceGenerator;
import mergetool.logic.entities.AnnotatedElement;
import mergetool.logic.entities.AnnotatedElementTuple;
import mergetool.logic.entities.StringTriple;
import mergetool.logic.entities.StringTuple;
import mergetool.logic.entities.TraceGraph;
import mergetool.logic.entities.TraceabilityInfoObject;
import mergetool.serialization.TraceabilityFileFormatXML;
import mergetool.ui.DialogUser;
import mergetool.ui.MergeTool;
import mergetool.ui.MergedViewDialog;
import mergetool.util.MTConstants;

import org.jgraph.graph.DefaultGraphCell;
import org.junit.Test;

public class MTMergeWrapperTest {

    /**
     * Pairs view A with "1" and view B with "2".
     */
    static Vector views() {
        Vector views = new Vector();
        views.add(new StringTuple("A", "1"));
        views.add(new StringTuple("B", "2"));
        return views;
    }

    /**
     * Holds the mapping name, then its source and target view, in the same order saveMapping takes
     * them.
     */
    static Vector mappings() {
        Vector mappings = new Vector();
        mappings.add(new StringTriple("AtoB", "A", "B"));
        return mappings;
    }

    /**
     * Tools &gt; Compute Merge on a structural diagram of A and B: the mapped pair becomes one node
     * named after the higher priority view, shown in the new view M with its trace.
     */
    @Test
    public void mergesMappedPairWithSupremumAndTrace() throws Throwable {
        // View A has Person (confirmed) linked to name, and view B has Human (refuted) and age.
        // The mapping AtoB pairs Person with Human by setting mapsTo on Person in graph a.
        MergeTool mergeTool = MergeFixture.project("Entity Relationship Diagrams");
        MTGraph a = new MTGraph(new MTGraphModel());
        DefaultGraphCell person = MergeFixture.vertex(a, "Person", "Entity", "confirmed");
        DefaultGraphCell name = MergeFixture.vertex(a, "name", "Attribute", "proposed");
        MergeFixture.edge(a, "", "Link", "proposed", person, name);
        MTGraph b = new MTGraph(new MTGraphModel());
        DefaultGraphCell human = MergeFixture.vertex(b, "Human", "Entity", "refuted");
        MergeFixture.vertex(b, "age", "Attribute", "proposed");
        MergeFixture.saveView(mergeTool, "A", a);
        MergeFixture.saveView(mergeTool, "B", b);
        MergeFixture.saveMapping(mergeTool, "AtoB", "A", "B", a, new DefaultGraphCell[] { person, human });
        // Creating the structural diagram D makes it the current document, so the cells below are
        // added to D's graph.
        DialogUser.answer(() -> mergeTool.getProjectManager().insertInterconnectionDiagram("D",
                MTConstants.DIAGRAM_STRUC, MergeFixture.url(mergeTool, "D")), () -> {});
        MTGraph diagram = mergeTool.getCurrentGraph();
        // A gets priority "1" and B gets "2"; the merged node takes its name from B, so Human
        // survives and Person does not.
        DefaultGraphCell viewA = MergeFixture.vertex(diagram, "A", "View", "proposed");
        DefaultGraphCell viewB = MergeFixture.vertex(diagram, "B", "View", "proposed");
        ((MTUserObject)viewA.getUserObject()).putProperty("priority", "1");
        ((MTUserObject)viewB.getUserObject()).putProperty("priority", "2");
        MergeFixture.edge(diagram, "AtoB", "Mapping", "proposed", viewA, viewB);

        // The second block answers the naming dialog opened by the action: it types M into the
        // MergedViewDialog and presses OK.
        DialogUser.answer(() -> mergeTool.getCurrentActionMap().get("ToolsComputeMerge").actionPerformed(null), () -> {
            MergedViewDialog dialog = DialogUser.await(MergedViewDialog.class);
            DialogUser.type(dialog, "M");
            DialogUser.press(dialog, "OK");
        });

        assertEquals("view M", mergeTool.getCurrentDocument().getComponentTypeAndName());
        MTGraph merged = mergeTool.getCurrentGraph();
        int vertices = 0;
        Object[] cells = merged.getAll();
        for (int i = 0; i < cells.length; i++) {
            if (merged.isVertex(cells[i])) vertices++;
        }
        // The four source vertices give three because Person and Human collapse into one node,
        // while name and age stay separate.
        assertEquals(3, vertices);
        assertEquals(null, merged.findByName("Person"));
        DefaultGraphCell mergedNode = merged.findByName("Human");
        // Joining a confirmed element with a refuted one must yield the annotation disputed.
        assertEquals("disputed", ((MTUserObject)mergedNode.getUserObject()).getProperty("annotation"));

        // The trace is saved as M.TraceInfo.xml in the project folder and is read back through a
        // URL.
        TraceabilityInfoObject info = TraceabilityFileFormatXML.read(
            new File(mergeTool.getProjectManager().getAbsolutePath("M.TraceInfo", "xml")).toURL());
        assertEquals("M", info.getModelName());
        assertEquals("D", info.getDiagramName());
        // The trace is looked up by the merged node's uid. It maps each source uid to the view it
        // came from and holds a unifier entry that names the mapping and both uids.
        TraceGraph trace = info.getTrace(MergeFixture.uid(mergedNode));
        assertEquals("A", trace.getLineageByUid(MergeFixture.uid(person)));
        assertEquals("B", trace.getLineageByUid(MergeFixture.uid(human)));
        assertTrue(trace.getXML().contains("<unifier name=\"AtoB\" srcuid=\"" + MergeFixture.uid(person)
                                           + "\" tgtuid=\"" + MergeFixture.uid(human) + "\"/>"));
    }

    /** A pair may hold an equal copy of an element: the two elements are still joined. */
    @Test
    public void pairWithACopyOfAnElementJoinsIt() {
        AnnotatedElement person = new AnnotatedElement("1", "Person", "Entity", 1, "A", "proposed");
        AnnotatedElement human = new AnnotatedElement("2", "Human", "Entity", 2, "B", "proposed");
        // The pair holds a clone of human rather than the element in the list, so the generator
        // must match the copy to the original and not compare references.
        Vector pairs = new Vector(Arrays.asList(new AnnotatedElementTuple(person, (AnnotatedElement)human.clone(), "AtoB")));
        Vector components = SmallestEquivalenceGenerator.findSmallestEquivalenceRelation(new Vector(Arrays.asList(person, human)), pairs);
        assertEquals(1, components.size());
        // One component holding both elements means the pair joined them.
        assertEquals(2, ((Vector)components.get(0)).size());
    }

    /** A mapping between elements of different types is refused. */
    @Test
    public void refusesTypeMismatch() throws Exception {
        MergeTool mergeTool = MergeFixture.project("Entity Relationship Diagrams");
        MTGraph a = new MTGraph(new MTGraphModel());
        DefaultGraphCell person = MergeFixture.vertex(a, "Person", "Entity", "proposed");
        MTGraph b = new MTGraph(new MTGraphModel());
        DefaultGraphCell age = MergeFixture.vertex(b, "age", "Attribute", "proposed");
        MergeFixture.saveView(mergeTool, "A", a);
        MergeFixture.saveView(mergeTool, "B", b);
        // Person is an Entity and age is an Attribute, so the mapping pairs two types that differ.
        MergeFixture.saveMapping(mergeTool, "AtoB", "A", "B", a, new DefaultGraphCell[] { person, age });
        try {
            new MTMergeWrapper(mergeTool, views(), mappings());
            // fail throws an AssertionError, which is not an Exception, so the catch below cannot
            // swallow it.
            fail("type mismatch accepted");
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("Error in mapping AtoB: Type mismatch"));
        }
    }
}
