package mergetool.action;

import static org.junit.Assert.assertFalse;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import mergetool.core.MTGraph;
import mergetool.core.MTGraphModel;
import mergetool.ui.LayoutAlgorithmSelectorDialog;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.junit.Test;

/**
 * Each layout the chooser offers moves the cells of a graph whose nodes all start at the origin.
 */
public class ToolsLayoutTest {

    @Test
    public void everyOfferedLayoutSpreadsTheNodes() {
        for (String layout : LayoutAlgorithmSelectorDialog.availableLayouts) {
            MTGraph graph = new MTGraph(new MTGraphModel());
            DefaultGraphCell[] v = new DefaultGraphCell[3];
            Map attributes = new HashMap();
            ConnectionSet cs = new ConnectionSet();
            for (int i = 0; i < 3; i++) {
                v[i] = new DefaultGraphCell("n" + i);
                v[i].add(new DefaultPort());
                AttributeMap map = new AttributeMap();
                GraphConstants.setBounds(map, new Rectangle2D.Double(0, 0, 90, 30));
                attributes.put(v[i], map);
            }
            DefaultEdge a = new DefaultEdge(), b = new DefaultEdge();
            cs.connect(a, v[0].getChildAt(0), v[1].getChildAt(0));
            cs.connect(b, v[0].getChildAt(0), v[2].getChildAt(0));
            graph.getModel().insert(new Object[] { v[0], v[1], v[2], a, b }, attributes, cs, null, null);

            ToolsLayout.applyLayout(graph, layout);

            for (int i = 0; i < 3; i++) {
                for (int j = i + 1; j < 3; j++) {
                    assertFalse(layout, graph.getCellBounds(v[i]).intersects(graph.getCellBounds(v[j])));
                }
            }
        }
    }
}
