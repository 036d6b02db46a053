/*
 * Checks two things about an MTGraph over a fresh MTGraphModel. First, each cell class is painted
 * with its own outline, and an image cell shows its icon. Second, a label edit replaces the value
 * inside the existing MTUserObject and can be undone. Every cell is inserted through add into the
 * one model held by the test instance, so each test builds on an empty graph.
 */
package mergetool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import mergetool.ui.MergeTool;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphUndoManager;
import org.junit.Test;

public class MTGraphTest {

    MergeTool mergeTool = MergeTool.getInstance();
    MTGraph graph = new MTGraph(new MTGraphModel());

    /**
     * Gives the cell an MTUserObject and a single port child, then inserts it with bounds (x, 0,
     * 60, 40) and an opaque red background, passed as a nested map keyed by the cell. Callers
     * space x by 100, so cell i covers columns i*100 to i*100+60 and never touches its neighbour.
     */
    DefaultGraphCell add(DefaultGraphCell cell, String name, int x) {
        cell.setUserObject(new MTUserObject(name));
        cell.add(new DefaultPort());
        AttributeMap map = new AttributeMap();
        GraphConstants.setBounds(map, new Rectangle2D.Double(x, 0, 60, 40));
        GraphConstants.setBackground(map, Color.red);
        GraphConstants.setOpaque(map, true);
        Map nested = new Hashtable();
        nested.put(cell, map);
        graph.getModel().insert(new Object[] { cell }, nested, null, null, null);
        return cell;
    }

    @Test
    public void eachCellClassIsDrawnWithItsShape() throws Exception {
        // A one-pixel blue image; it becomes the icon of the image cell, so blue there can only
        // come from the icon.
        BufferedImage icon = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        icon.setRGB(0, 0, Color.blue.getRGB());
        add(new DefaultGraphCell(), "", 0);
        add(new EllipseCell(), "", 100);
        add(new RhombusCell(), "", 200);
        add(new DiamondCell(), "", 300);
        add(new RoundRectangleCell(), "", 400);
        DefaultGraphCell image = add(new ImageCell(), "", 500);
        // The image cell is made non-opaque with the icon set, and the test expects the icon's
        // blue at its corner rather than the red background.
        Map change = new Hashtable();
        GraphConstants.setIcon(change, new ImageIcon(icon));
        GraphConstants.setOpaque(change, false);
        graph.getGraphLayoutCache().editCell(image, change);

        BufferedImage img = new BufferedImage(600, 60, BufferedImage.TYPE_INT_RGB);
        // Painting runs on the event thread; the 600x60 size covers all six cells, which reach x =
        // 560 and y = 40.
        SwingUtilities.invokeAndWait(() -> {
            graph.setSize(600, 60);
            graph.paint(img.createGraphics());
        });
        int red = Color.red.getRGB(), blue = Color.blue.getRGB();  // the icon fills the image cell
        // the centre is filled; the corner just inside the bounds only for the rectangle
        boolean[] corner = { true, false, false, false, false };
        // For cell i the centre sample is (i*100+30, 20), the middle of its 60x40 bounds, and the
        // corner sample is one pixel inside the top left. For example the rhombus at i = 2 is
        // sampled at (230, 20) and (201, 1); only the plain rectangle at i = 0 paints that corner.
        for (int i = 0; i < 5; i++) {
            assertEquals("centre " + i, red, img.getRGB(i * 100 + 30, 20));
            assertEquals("corner " + i, corner[i], img.getRGB(i * 100 + 1, 1) == red);
        }
        // (501, 1) lies just inside the top left corner of the image cell at x = 500.
        assertEquals(blue, img.getRGB(501, 1));
    }

    @Test
    public void labelEditSetsTheValueOfTheUserObjectAndUndoes() {
        DefaultGraphCell cell = add(new EllipseCell(), "Old", 0);
        MTUserObject userObject = (MTUserObject)cell.getUserObject();
        GraphUndoManager undo = new GraphUndoManager();
        // The listener must be registered before the edit so that the manager records it.
        graph.getModel().addUndoableEditListener(undo);
        // A String is passed in, yet the assertions require the same MTUserObject to remain, with
        // only its value property replaced.
        graph.getGraphLayoutCache().valueForCellChanged(cell, "New");
        assertSame(userObject, cell.getUserObject());
        assertEquals("New", userObject.getProperty(MTUserObject.keyValue));
        assertEquals("New", graph.convertValueToString(cell));
        // Undo restores "Old" into that same object instead of swapping the user object back.
        undo.undo();
        assertSame(userObject, cell.getUserObject());
        assertEquals("Old", userObject.getProperty(MTUserObject.keyValue));
    }
}
