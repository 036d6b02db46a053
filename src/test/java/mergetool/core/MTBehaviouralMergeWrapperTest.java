/*
 * Builds two state machines, saves each one as a view along with a mapping that pairs their Idle
 * states, then runs MTBehaviouralMergeWrapper over them. Views and mappings are passed as Vectors
 * of StringTuple and StringTriple whose names match the files MergeFixture saved. The merged graph
 * is counted by vertex and edge and probed by name. The written M.TraceInfo file is then read back
 * to check each merged cell's lineage to its source cells.
 */
package mergetool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Map;
import java.util.Vector;

import mergetool.logic.entities.StringTriple;
import mergetool.logic.entities.StringTuple;
import mergetool.logic.entities.TraceGraph;
import mergetool.logic.entities.TraceabilityInfoObject;
import mergetool.serialization.TraceabilityFileFormatXML;
import mergetool.ui.MergeTool;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.util.JGraphParallelEdgeRouter;
import org.junit.Test;

public class MTBehaviouralMergeWrapperTest {

    /**
     * Behavioural merge: Idle is mapped; the "tick" loops on both Idle states match by label and
     * merge, while each "go" is kept and tagged with its machine.
     */
    @Test
    public void mergesMappedStatesAndMatchingTransitions() throws Exception {
        MergeTool mergeTool = MergeFixture.project("State Machines");
        MTGraph sm1 = new MTGraph(new MTGraphModel());
        DefaultGraphCell idle1 = MergeFixture.vertex(sm1, "Idle", "Attribute", "proposed");
        DefaultGraphCell busy = MergeFixture.vertex(sm1, "Busy", "Attribute", "proposed");
        // The go edges lead to different targets, Busy here and Done in sm2, so they are not the
        // same transition.
        MergeFixture.edge(sm1, "go", "DirectedLink", "proposed", idle1, busy);
        DefaultGraphCell tick1 = MergeFixture.edge(sm1, "tick", "DirectedLink", "proposed", idle1, idle1);
        MTGraph sm2 = new MTGraph(new MTGraphModel());
        DefaultGraphCell idle2 = MergeFixture.vertex(sm2, "Idle", "Attribute", "proposed");
        DefaultGraphCell done = MergeFixture.vertex(sm2, "Done", "Attribute", "proposed");
        MergeFixture.edge(sm2, "go", "DirectedLink", "proposed", idle2, done);
        // The annotations differ: sm1's tick is proposed, sm2's is confirmed.
        DefaultGraphCell tick2 = MergeFixture.edge(sm2, "tick", "DirectedLink", "confirmed", idle2, idle2);
        MergeFixture.saveView(mergeTool, "SM1", sm1);
        MergeFixture.saveView(mergeTool, "SM2", sm2);
        // Only idle1 and idle2 are paired; Busy and Done stay unmapped.
        MergeFixture.saveMapping(mergeTool, "Map", "SM1", "SM2", sm1, new DefaultGraphCell[] { idle1, idle2 });
        Vector views = new Vector();
        views.add(new StringTuple("SM1", "1"));
        views.add(new StringTuple("SM2", "1"));
        Vector mappings = new Vector();
        // The mapping entry names the mapping and then its two views, in the order used when it
        // was saved.
        mappings.add(new StringTriple("Map", "SM1", "SM2"));

        // The second argument names the merged result; the traceability file read below is
        // M.TraceInfo.
        MTGraph merged = new MTBehaviouralMergeWrapper(mergeTool, views, mappings)
            .computeMergedView("D", "M", "Simple Circle");

        // getAll also returns ports, so the count goes through isVertex and isEdge rather than the
        // array length.
        int vertices = 0, edges = 0;
        Object[] cells = merged.getAll();
        for (int i = 0; i < cells.length; i++) {
            if (merged.isVertex(cells[i])) vertices++;
            if (merged.isEdge(cells[i])) edges++;
        }
        // Vertices: the merged Idle, Busy and Done. Edges: the merged tick and the two tagged go
        // edges.
        assertEquals(3, vertices);
        assertEquals(3, edges);
        // The merged state's name joins the names of both source states.
        DefaultGraphCell idle = merged.findByName("Idle, Idle");
        DefaultGraphCell tick = merged.findByName("tick");
        // The merged tick carries "confirmed", the annotation of sm2's copy, not sm1's "proposed".
        assertEquals("confirmed", ((MTUserObject)tick.getUserObject()).getProperty("annotation"));
        // The merged tick starts at the merged Idle's port, so it stays a self loop.
        assertEquals(idle.getChildAt(0), merged.getModel().getSource(tick));
        // The merged view shows the parallel routing that it saves, from the first opening.
        Map shown = merged.getGraphLayoutCache().getMapping(merged.findByName("go[ in SM1]"), false).getAllAttributes();
        // The edge view holds the shared router instance itself, so it is compared by reference.
        assertSame(JGraphParallelEdgeRouter.sharedInstance, GraphConstants.getRouting(shown));
        assertEquals(12, GraphConstants.getLineStyle(shown));
        assertNotNull(merged.findByName("go[ in SM1]"));
        // Each unmatched go edge gets its machine's name added to its label in brackets.
        assertNotNull(merged.findByName("go[ in SM2]"));

        TraceabilityInfoObject info = TraceabilityFileFormatXML.read(
            new File(mergeTool.getProjectManager().getAbsolutePath("M.TraceInfo", "xml")).toURL());
        // The trace of the merged Idle maps each source uid to the view it came from.
        TraceGraph trace = info.getTrace(MergeFixture.uid(idle));
        assertEquals("SM1", trace.getLineageByUid(MergeFixture.uid(idle1)));
        assertEquals("SM2", trace.getLineageByUid(MergeFixture.uid(idle2)));
        trace = info.getTrace(MergeFixture.uid(tick));
        assertEquals("SM1", trace.getLineageByUid(MergeFixture.uid(tick1)));
        assertEquals("SM2", trace.getLineageByUid(MergeFixture.uid(tick2)));
    }
}
