package mergetool.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * UI of an MTGraph: the basic JGraph UI that also draws the frame of a blinking cell
 * (see MTGraph.blinkElement).
 */
public class MTGraphUI extends BasicGraphUI
{
    /** colour of the blink frame */
    protected static final Color blinkColor = Color.RED;

    public void paint(Graphics g, JComponent c)
    {
        super.paint(g, c);
        if (c instanceof MTGraph)
        {
            MTGraph mtGraph = (MTGraph)c;
            Object cell = mtGraph.getBlinkingCell();
            Rectangle2D r = (cell != null) ? mtGraph.getCellBounds(cell) : null;
            if (r != null)
            {
                r = mtGraph.toScreen((Rectangle2D)r.clone());
                Graphics2D g2 = (Graphics2D)g.create();
                g2.setColor(blinkColor);
                g2.setStroke(new BasicStroke(3));
                g2.drawRect((int)r.getX() - 4, (int)r.getY() - 4, (int)r.getWidth() + 8, (int)r.getHeight() + 8);
                g2.dispose();
            }
        }
    }
}
