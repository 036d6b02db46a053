/*
 * Static helpers for the merge tests. One opens a new project of a given type in a temporary
 * folder on the MergeTool singleton. Others build MTUserObjects carrying widgetType and
 * annotation, and insert vertices with one port and edges joined to those ports. The rest write
 * views and mappings as XML files named after them in the project folder, marking mapped pairs
 * through the mapsTo property before the mapping is written.
 */
package mergetool.core;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;

import mergetool.serialization.DefaultGraphModelFileFormatXML;
import mergetool.serialization.MappingFileFormatXML;
import mergetool.ui.MergeTool;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

/**
 * Builds views and mappings on disk in a fresh project for the merge tests.
 */
public class MergeFixture {

    public static MergeTool project(String type) throws Exception {
        MergeTool mergeTool = MergeTool.getInstance();
        // a folder name with a space, as user folders often have
        File dir = Files.createTempDirectory("merge project").toFile();
        mergeTool.getProjectManager().openProjectNew(type, "P", dir.getPath(), "");
        return mergeTool;
    }

    /**
     * Reads the uid property as a String; a cell without one gives null.
     */
    public static String uid(DefaultGraphCell cell) {
        return (String)((MTUserObject)cell.getUserObject()).getProperty("uid");
    }

    static String value(DefaultGraphCell cell) {
        return (String)((MTUserObject)cell.getUserObject()).getProperty("value");
    }

    public static MTUserObject userObject(String name, String type, String annotation) {
        MTUserObject uo = new MTUserObject(name);
        uo.putProperty("widgetType", type);
        uo.putProperty("annotation", annotation);
        return uo;
    }

    /**
     * Every vertex gets bounds (0, 0, 90, 30), so vertices overlap unless moved later. Its single
     * port is child 0, which edge connects to.
     */
    public static DefaultGraphCell vertex(MTGraph graph, String name, String type, String annotation) {
        DefaultGraphCell cell = new DefaultGraphCell(userObject(name, type, annotation));
        cell.add(new DefaultPort());
        Map attributes = new Hashtable();
        AttributeMap map = new AttributeMap();
        GraphConstants.setBounds(map, new Rectangle2D.Double(0, 0, 90, 30));
        attributes.put(cell, map);
        graph.getModel().insert(new Object[] { cell }, attributes, null, null, null);
        return cell;
    }

    /** An edge from source to target; a null target leaves that end unconnected. */
    public static DefaultEdge edge(MTGraph graph, String name, String type, String annotation,
                                   DefaultGraphCell source, DefaultGraphCell target) {
        // true marks the source end and false the target end of the connection set; each end uses
        // the first child, the port vertex added.
        DefaultEdge edge = new DefaultEdge(userObject(name, type, annotation));
        ConnectionSet cs = new ConnectionSet();
        cs.connect(edge, source.getChildAt(0), true);
        if (target != null) cs.connect(edge, target.getChildAt(0), false);
        graph.getModel().insert(new Object[] { edge }, new Hashtable(), cs, null, null);
        return edge;
    }

    /**
     * The file path comes from the project manager for name with the xml extension.
     */
    static URL url(MergeTool mergeTool, String name) throws Exception {
        return new File(mergeTool.getProjectManager().getAbsolutePath(name, "xml")).toURL();
    }

    static void saveView(MergeTool mergeTool, String name, MTGraph graph) throws Exception {
        DefaultGraphModelFileFormatXML.instance().write(url(mergeTool, name), graph, graph.getModel());
    }

    /** Saves a mapping from source to target holding the pairs (cells[0], cells[1]), ... */
    static void saveMapping(MergeTool mergeTool, String name, String source, String target,
                            MTGraph sourceGraph, DefaultGraphCell[] cells) throws Exception {
        // Cells come in pairs, and each source cell stores its target cell under mapsTo. An odd
        // number of cells makes cells[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < cells.length; i += 2) {
            ((MTUserObject)cells[i].getUserObject()).putProperty("mapsTo", cells[i + 1]);
        }
        MappingFileFormatXML.write(url(mergeTool, name), source, target, sourceGraph);
    }
}
