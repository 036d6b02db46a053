/*
 * Each test starts from a fresh ERD project with one view, V, holding entities A and B, a link r
 * from A to B and a self-loop s on A. The tests fire actions by name from the current action map,
 * as a menu or tool bar click would. The actions work on the current document's graph and its
 * selection, so a test sets the selection first and then reads the results from the model's
 * attribute maps or the graph's scale. close removes every document and resets the project manager
 * on the event thread, so the next test's view starts empty.
 */
package mergetool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import javax.swing.SwingUtilities;

import mergetool.routing.SelfLoopRouter;
import mergetool.ui.MergeTool;
import mergetool.util.MTConstants;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.util.JGraphParallelEdgeRouter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Shape to front and back, Format line styles and routings and View zoom and overview, through
 * the registered actions on views opened as the program opens them.
 */
public class ShapeFormatViewTest {

    MergeTool mergeTool;
    ProjectManager pm;
    MTGraph graph;
    DefaultGraphCell a, b, edge, loop;

    @Before
    public void view() throws Exception {
        mergeTool = MergeFixture.project(MTConstants.TYPE_ERD);
        pm = mergeTool.getProjectManager();
        // insertView makes the inserted view the current document, and open returns that document.
        graph = open("V").getGraph();
        a = MergeFixture.vertex(graph, "A", "Entity", "proposed");
        b = MergeFixture.vertex(graph, "B", "Entity", "proposed");
        edge = MergeFixture.edge(graph, "r", "Link", "proposed", a, b);
        loop = MergeFixture.edge(graph, "s", "Link", "proposed", a, a);
        // The self-loop gets SelfLoopRouter from the start, so the routing test can see which
        // actions leave it alone.
        GraphConstants.setRouting(graph.getModel().getAttributes(loop), SelfLoopRouter.sharedInstance);
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Documents are removed on the event thread, because removing them changes Swing
            // components.
            for (AbstractDocument doc : mergeTool.getAllDocuments()) mergeTool.removeDocument(doc);
            pm.reset();
        });
    }

    MTDocument open(String name) throws Exception {
        // getAbsolutePath gives the file for the name with the xml extension inside the project
        // folder.
        pm.insertView(name, new File(pm.getAbsolutePath(name, "xml")).toURL());
        return (MTDocument) mergeTool.getCurrentDocument();
    }

    void act(String name) {
        // Action map keys are action names; a name that is not registered returns null and the
        // call throws.
        mergeTool.getCurrentActionMap().get(name).actionPerformed(null);
    }

    AttributeMap attributes(Object cell) {
        return graph.getModel().getAttributes(cell);
    }

    @Test
    public void toFrontAndToBackReorderThePaintedCells() {
        graph.setSelectionCell(a);
        act("ShapeToBack");
        // Roots are painted in order, so index 0 is the bottom. The graph has four roots (two
        // vertices and two edges), so index 3 is the top.
        assertSame(a, graph.getGraphLayoutCache().getRoots()[0].getCell());
        act("ShapeToFront");
        assertSame(a, graph.getGraphLayoutCache().getRoots()[3].getCell());
    }

    @Test
    public void lineStylesAndRoutingsChangeEdgesAndOnlySimpleRoutingChangesSelfLoops() {
        // All four roots are selected, so the link and the self-loop both receive each action.
        graph.setSelectionCells(graph.getRoots());
        String[] lines = { "FormatLineOrthogonal", "FormatLineBezier", "FormatLineSpline" };
        int[] styles = { GraphConstants.STYLE_ORTHOGONAL, GraphConstants.STYLE_BEZIER, GraphConstants.STYLE_SPLINE };
        for (int i = 0; i < lines.length; i++) {
            act(lines[i]);
            // lines and styles are paired by index.
            assertEquals(lines[i], styles[i], GraphConstants.getLineStyle(attributes(edge)));
        }
        act("FormatRoutingParallel");
        assertSame(JGraphParallelEdgeRouter.sharedInstance, GraphConstants.getRouting(attributes(edge)));
        // Parallel routing changes the link but leaves the self-loop's SelfLoopRouter in place.
        assertSame(SelfLoopRouter.sharedInstance, GraphConstants.getRouting(attributes(loop)));
        act("FormatRoutingNo");
        // FormatRoutingNo removes the routing key from the edge instead of storing an empty value.
        assertNull(attributes(edge).get(GraphConstants.ROUTING));
        assertSame(SelfLoopRouter.sharedInstance, GraphConstants.getRouting(attributes(loop)));
        // Simple routing, unlike the other two, is set on self loops too.
        act("FormatRoutingSimple");
        assertSame(GraphConstants.ROUTING_SIMPLE, GraphConstants.getRouting(attributes(edge)));
        assertSame(GraphConstants.ROUTING_SIMPLE, GraphConstants.getRouting(attributes(loop)));
    }

    @Test
    public void zoomInOutActualSizeAndOverviewOfTheCurrentView() throws Exception {
        act("ViewScaleZoomIn");
        // Zooming works by a factor of 2: in goes from 1.0 to 2.0, and two steps out go from 2.0
        // to 0.5.
        assertEquals(2.0, graph.getScale(), 0);
        act("ViewScaleZoomOut");
        act("ViewScaleZoomOut");
        assertEquals(0.5, graph.getScale(), 0);
        act("ViewActualSize");
        assertEquals(1.0, graph.getScale(), 0);

        MTDocument v = (MTDocument) mergeTool.getCurrentDocument();
        // The bottom of the left splitter shows the current document's overview; opening W swaps
        // in W's, and removing W brings back V's.
        assertSame(v.getOverview(), mergeTool.getLeftSplitter().getBottomComponent());
        MTDocument w = open("W");
        assertSame(w.getOverview(), mergeTool.getLeftSplitter().getBottomComponent());
        mergeTool.removeDocument(w);
        assertSame(v.getOverview(), mergeTool.getLeftSplitter().getBottomComponent());
    }
}
