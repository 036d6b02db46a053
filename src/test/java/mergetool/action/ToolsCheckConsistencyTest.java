package mergetool.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import mergetool.core.MTDocument;
import mergetool.core.MTGraph;
import mergetool.core.MTGraphModel;
import mergetool.core.MTUserObject;
import mergetool.ui.ConsistencyCheckingDialog;
import mergetool.ui.DialogUser;
import mergetool.ui.MergeTool;
import mergetool.util.MTConstants;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.junit.Test;

/**
 * Tools &gt; Check Consistency on a view: the dialog is answered with the repository's
 * relational calculator (stubs/crocopat), the shipped rules of the project type run, and the
 * Diagnostics pane links exactly the elements at fault.
 */
public class ToolsCheckConsistencyTest {

    static MergeTool mergeTool;

    static MTGraph project(String type) throws Exception {
        mergeTool = MergeTool.getInstance();
        File dir = Files.createTempDirectory("check").toFile();
        mergeTool.getProjectManager().openProjectNew(type, "P", dir.getPath(), "");
        mergeTool.getProjectManager().setColorInterpretation("Knowledge");
        return new MTGraph(new MTGraphModel());
    }

    static DefaultGraphCell node(MTGraph graph, String name, String type, String annotation) {
        DefaultGraphCell cell = new DefaultGraphCell(userObject(name, type, annotation));
        cell.add(new DefaultPort());
        AttributeMap map = new AttributeMap();
        GraphConstants.setBounds(map, new Rectangle2D.Double(0, 0, 90, 30));
        Map attributes = new Hashtable();
        attributes.put(cell, map);
        graph.getModel().insert(new Object[] { cell }, attributes, null, null, null);
        return cell;
    }

    /** An edge from source to target; a null target leaves that end unconnected. */
    static DefaultEdge edge(MTGraph graph, String name, String type, DefaultGraphCell source, DefaultGraphCell target) {
        DefaultEdge edge = new DefaultEdge(userObject(name, type, "proposed"));
        ConnectionSet cs = new ConnectionSet();
        cs.connect(edge, source.getChildAt(0), true);
        if (target != null) cs.connect(edge, target.getChildAt(0), false);
        graph.getModel().insert(new Object[] { edge }, new Hashtable(), cs, null, null);
        return edge;
    }

    static MTUserObject userObject(String name, String type, String annotation) {
        MTUserObject uo = new MTUserObject(name);
        uo.putProperty("widgetType", type);
        uo.putProperty("annotation", annotation);
        return uo;
    }

    static String uid(DefaultGraphCell cell) {
        return (String)((MTUserObject)cell.getUserObject()).getProperty("uid");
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
     * Job 19 on a diagram: the dangling edge and the unnamed node are found, nothing else; the
     * refuted unnamed node is filtered out of the model, as the dialog offers under Knowledge.
     */
    @Test
    public void findsDanglingEdgeAndUnnamedNodeButNotTheRefutedOne() throws Throwable {
        MTGraph graph = project(MTConstants.TYPE_ERD);
        DefaultGraphCell person = node(graph, "Person", "Entity", "confirmed");
        DefaultGraphCell unnamed = node(graph, "", "Attribute", "proposed");
        node(graph, "", "Attribute", "refuted");
        node(graph, "Car", "Entity", "proposed");
        edge(graph, "", "Link", person, unnamed);
        DefaultEdge dangling = edge(graph, "owns", "DirectedLink", person, null);

        Set expected = new TreeSet(Arrays.asList(new String[] { uid(dangling), uid(unnamed) }));
        assertEquals(expected, check(graph));
    }

    /**
     * Job 19 on a state machine: a clean machine yields no findings; an isolated state, linked to
     * another state by a generalization but by no transition, is then the only one found.
     */
    @Test
    public void cleanStateMachineYieldsNothingUntilAStateIsIsolated() throws Throwable {
        MTGraph graph = project(MTConstants.TYPE_SM);
        DefaultGraphCell idle = node(graph, "Idle", "Attribute", "proposed");
        DefaultGraphCell busy = node(graph, "Busy", "Attribute", "proposed");
        edge(graph, "start", "DirectedLink", idle, busy);
        assertEquals(new HashSet(), check(graph));

        DefaultGraphCell off = node(graph, "Off", "Attribute", "proposed");
        edge(graph, "", "Generalization", off, idle);
        assertEquals(new TreeSet(Arrays.asList(new String[] { uid(off) })), check(graph));
    }
}
