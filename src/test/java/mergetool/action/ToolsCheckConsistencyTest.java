package mergetool.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import mergetool.core.MTDocument;
import mergetool.core.MTGraph;
import mergetool.core.MTGraphModel;
import mergetool.core.MergeFixture;
import mergetool.ui.ConsistencyCheckingDialog;
import mergetool.ui.DialogUser;
import mergetool.ui.MergeTool;
import mergetool.util.MTConstants;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.junit.Test;

/**
 * Tools &gt; Check Consistency on a view: the dialog is answered with the repository's
 * relational calculator (stubs/crocopat), the shipped rules of the project type run, and the
 * Diagnostics pane links exactly the elements at fault.
 */
public class ToolsCheckConsistencyTest {

    static MergeTool mergeTool;

    static MTGraph project(String type) throws Exception {
        mergeTool = MergeFixture.project(type);
        mergeTool.getProjectManager().setColorInterpretation("Knowledge");
        return new MTGraph(new MTGraphModel());
    }

    /**
     * Opens the graph as view "V", runs the check as a user would (binary stubs/crocopat, the
     * other fields as offered) and returns the uids the Diagnostics pane links to.
     */
    static Set check(MTGraph graph) throws Throwable {
        MTDocument[] doc = new MTDocument[1];
        SwingUtilities.invokeAndWait(() -> doc[0] = mergeTool.addViewDocument("V", null, graph, graph.getModel()));
        try {
            DialogUser.answer(() -> new ToolsCheckConsistency(mergeTool).actionPerformed(null), () -> {
                ConsistencyCheckingDialog dialog = DialogUser.await(ConsistencyCheckingDialog.class);
                DialogUser.type(dialog, "stubs/crocopat");
                DialogUser.press(dialog, "OK");
            });
            for (int i = 0; i < 1200 && ToolsCheckConsistency.isBusy(); i++) Thread.sleep(50);
            assertFalse("check still running", ToolsCheckConsistency.isBusy());
            String html = diagnostics(mergeTool).getText();
            Set uids = new TreeSet();
            Matcher m = Pattern.compile("view://V/([^\"]*)\"").matcher(html);
            while (m.find()) uids.add(m.group(1));
            uids.remove("none");
            return uids;
        } finally {
            SwingUtilities.invokeAndWait(() -> mergeTool.removeDocument(doc[0]));
        }
    }

    static JEditorPane diagnostics(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JEditorPane && ((JEditorPane)child).getText().contains("Diagnostics for")) return (JEditorPane)child;
            if (child instanceof Container) {
                JEditorPane found = diagnostics((Container)child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Consistency check of an entity-relationship view in a project folder whose name holds a
     * space: the dangling edge and the unnamed node are found, nothing else; the refuted unnamed
     * node is filtered out of the model, as the dialog offers under Knowledge, and a name holding
     * double quotes is read as it is.
     */
    @Test
    public void findsDanglingEdgeAndUnnamedNodeButNotTheRefutedOne() throws Throwable {
        MTGraph graph = project(MTConstants.TYPE_ERD);
        DefaultGraphCell person = MergeFixture.vertex(graph, "Person", "Entity", "confirmed");
        DefaultGraphCell unnamed = MergeFixture.vertex(graph, "", "Attribute", "proposed");
        MergeFixture.vertex(graph, "", "Attribute", "refuted");
        MergeFixture.vertex(graph, "Car \"Beetle\"", "Entity", "proposed");
        MergeFixture.edge(graph, "", "Link", "proposed", person, unnamed);
        DefaultEdge dangling = MergeFixture.edge(graph, "owns", "DirectedLink", "proposed", person, null);

        assertEquals(new TreeSet(Arrays.asList(MergeFixture.uid(dangling), MergeFixture.uid(unnamed))), check(graph));
    }

    /**
     * Consistency check of a state machine: a clean machine yields no findings; an isolated state,
     * linked to another state by a generalization but by no transition, is then the only one found.
     */
    @Test
    public void cleanStateMachineYieldsNothingUntilAStateIsIsolated() throws Throwable {
        MTGraph graph = project(MTConstants.TYPE_SM);
        DefaultGraphCell idle = MergeFixture.vertex(graph, "Idle", "Attribute", "proposed");
        DefaultGraphCell busy = MergeFixture.vertex(graph, "Busy", "Attribute", "proposed");
        MergeFixture.edge(graph, "start", "DirectedLink", "proposed", idle, busy);
        assertEquals(new HashSet(), check(graph));

        DefaultGraphCell off = MergeFixture.vertex(graph, "Off", "Attribute", "proposed");
        MergeFixture.edge(graph, "", "Generalization", "proposed", off, idle);
        assertEquals(new TreeSet(Arrays.asList(MergeFixture.uid(off))), check(graph));
    }
}
