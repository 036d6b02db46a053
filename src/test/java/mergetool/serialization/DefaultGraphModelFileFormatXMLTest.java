package mergetool.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import mergetool.core.DiamondCell;
import mergetool.core.EllipseCell;
import mergetool.core.ImageCell;
import mergetool.core.MTGraph;
import mergetool.core.MTGraphModel;
import mergetool.core.MTUserObject;
import mergetool.core.RhombusCell;
import mergetool.core.RoundRectangleCell;
import mergetool.routing.SelfLoopRouter;
import mergetool.ui.MergeTool;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.util.JGraphParallelEdgeRouter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultGraphModelFileFormatXMLTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    MergeTool mergeTool = MergeTool.getInstance();

    static DefaultGraphCell vertex(DefaultGraphCell cell, String name, Map nested, int x) {
        MTUserObject uo = new MTUserObject(name);
        uo.putProperty(MTUserObject.keyWidgetType, "Entity");
        uo.putProperty(MTUserObject.keyAnnotation, "proposed");
        uo.putProperty(MTUserObject.keyPriority, "2");
        cell.setUserObject(uo);
        AttributeMap map = new AttributeMap();
        GraphConstants.setBounds(map, new Rectangle2D.Double(x, 20, 60, 40));
        GraphConstants.setBackground(map, new Color(10, 200, 30));
        GraphConstants.setOpaque(map, true);
        GraphConstants.setFont(map, new Font("Dialog", Font.BOLD, 13));
        nested.put(cell, map);
        DefaultPort port = new DefaultPort();
        AttributeMap portMap = new AttributeMap();
        GraphConstants.setOffset(portMap, new Point(30, 0));
        nested.put(port, portMap);
        cell.add(port);
        return cell;
    }

    static DefaultEdge edge(DefaultGraphCell from, DefaultGraphCell to, Map nested, ConnectionSet cs, Edge.Routing routing) {
        DefaultEdge edge = new DefaultEdge(new MTUserObject("e"));
        AttributeMap map = new AttributeMap();
        GraphConstants.setRouting(map, routing);
        GraphConstants.setLineStyle(map, GraphConstants.STYLE_BEZIER);
        GraphConstants.setLineWidth(map, 2f);
        GraphConstants.setDashPattern(map, new float[] { 2, 4 });
        GraphConstants.setPoints(map, Arrays.asList(new Point2D.Double(1, 2), new Point2D.Double(30, 40), new Point2D.Double(5, 6)));
        nested.put(edge, map);
        cs.connect(edge, from.getChildAt(0), to.getChildAt(0));
        return edge;
    }

    /** Fills the graph with every cell class, a group, a routed edge and a self loop. */
    public static void fill(MTGraph graph, File iconFile) throws Exception {
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", iconFile);
        Map nested = new Hashtable();
        ConnectionSet cs = new ConnectionSet();
        DefaultGraphCell rect = vertex(new DefaultGraphCell(), "Rect", nested, 0);
        DefaultGraphCell ellipse = vertex(new EllipseCell(), "Ellipse", nested, 100);
        DefaultGraphCell round = vertex(new RoundRectangleCell(), "Round", nested, 400);
        DefaultGraphCell image = vertex(new ImageCell(), "Image", nested, 500);
        GraphConstants.setIcon((Map)nested.get(image), new ImageIcon(iconFile.getPath()));
        DefaultGraphCell group = new DefaultGraphCell(new MTUserObject("Group"));
        group.add(vertex(new RhombusCell(), "Rhombus", nested, 200));
        group.add(vertex(new DiamondCell(), "Diamond", nested, 300));
        nested.put(group, new AttributeMap());
        DefaultEdge routed = edge(rect, ellipse, nested, cs, JGraphParallelEdgeRouter.sharedInstance);
        DefaultEdge loop = edge(round, round, nested, cs, SelfLoopRouter.sharedInstance);
        graph.getModel().insert(new Object[] { rect, ellipse, group, round, image, routed, loop }, nested, cs, null, null);
    }

    @Test
    public void viewReadBackEqualsTheViewWrittenCellByCell() throws Exception {
        MTGraph graph = new MTGraph(new MTGraphModel());
        fill(graph, folder.newFile("icon.png"));
        File file = folder.newFile("V.xml");
        DefaultGraphModelFileFormatXML.instance().write(file.toURL(), graph, graph.getModel());
        MTGraph copy = new MTGraph(new MTGraphModel());
        assertSame(DefaultGraphModelFileFormatXML.instance().read(file.toURL(), copy), copy.getModel());
        assertSameGraph(graph, copy);
    }

    /** Compares the graphs cell by cell: class, parent, ends, user object and attributes. */
    public static void assertSameGraph(MTGraph graph, MTGraph copy) {
        GraphModel m = graph.getModel(), model = copy.getModel();
        Object[] cells = graph.getAll(), read = copy.getAll();
        List all = Arrays.asList(cells), allRead = Arrays.asList(read);
        assertEquals(15, read.length);
        assertEquals(cells.length, read.length);
        for (int i = 0; i < cells.length; i++) {
            DefaultGraphCell a = (DefaultGraphCell)cells[i], b = (DefaultGraphCell)read[i];
            assertSame(a.getClass(), b.getClass());
            assertEquals(all.indexOf(m.getParent(a)), allRead.indexOf(model.getParent(b)));
            assertEquals(all.indexOf(m.getSource(a)), allRead.indexOf(model.getSource(b)));
            assertEquals(all.indexOf(m.getTarget(a)), allRead.indexOf(model.getTarget(b)));
            if (a.getUserObject() != null)
                assertEquals(((MTUserObject)a.getUserObject()).getProperties(), ((MTUserObject)b.getUserObject()).getProperties());
            Map x = m.getAttributes(a), y = model.getAttributes(b);
            assertEquals(x.keySet(), y.keySet());
            for (Object key : x.keySet()) {
                Object v = x.get(key), w = y.get(key);
                if (v instanceof float[]) assertArrayEquals((float[])v, (float[])w, 0);
                else if (v instanceof ImageIcon) assertEquals(((ImageIcon)v).getDescription(), ((ImageIcon)w).getDescription());
                else if (key.equals(GraphConstants.ROUTING)) assertSame(v, w);
                else assertEquals(key.toString(), v, w);
            }
        }
        // the icon is loaded again from its file
        assertEquals(8, GraphConstants.getIcon(model.getAttributes(copy.findByName("Image"))).getIconWidth());
    }
}
