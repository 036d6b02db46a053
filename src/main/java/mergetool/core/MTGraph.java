package mergetool.core;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.Timer;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * The graph of a view or an interconnection diagram. Each cell class of this package is drawn
 * with its shape, and cells are looked up by the uid or value of their MTUserObject.
 */
public class MTGraph extends JGraph
{
    /** number of on/off steps of a blink */
    protected static final int BLINK_STEPS = 8;
    /** milliseconds between two blink steps */
    protected static final int BLINK_DELAY = 250;

    /** the cell whose frame is drawn at the moment, or null */
    protected transient Object blinkingCell;

    public MTGraph(GraphModel model)
    {
        super(model, new GraphLayoutCache(model, new MTCellViewFactory()));
    }

    public void updateUI()
    {
        setUI(new MTGraphUI());
        invalidate();
    }

    /**
     * Labels show the value of the cell's MTUserObject.
     */
    public String convertValueToString(Object value)
    {
        if (value instanceof CellView)
            value = ((CellView)value).getCell();
        if (value instanceof DefaultGraphCell && ((DefaultGraphCell)value).getUserObject() instanceof MTUserObject)
        {
            Object v = ((MTUserObject)((DefaultGraphCell)value).getUserObject()).getProperty(MTUserObject.keyValue);
            return (v == null) ? "" : v.toString();
        }
        return super.convertValueToString(value);
    }

    /** A vertex is a cell that is neither an edge, a port nor a group. */
    public boolean isVertex(Object cell)
    {
        return cell != null && !getModel().isEdge(cell) && !getModel().isPort(cell) && !isGroup(cell);
    }

    public boolean isEdge(Object cell)
    {
        return cell != null && getModel().isEdge(cell);
    }

    /** A group is a cell with children other than ports. */
    public boolean isGroup(Object cell)
    {
        for (int i = 0; i < getModel().getChildCount(cell); i++)
            if (!getModel().isPort(getModel().getChild(cell, i)))
                return true;
        return false;
    }

    /** Returns every cell of the model, ports and group members included. */
    public Object[] getAll()
    {
        return DefaultGraphModel.getAll(getModel());
    }

    /** Returns the cell whose MTUserObject has the given uid, or null. */
    public DefaultGraphCell findById(String uid)
    {
        return find(MTUserObject.keyUid, uid);
    }

    /** Returns the cell whose MTUserObject has the given value (name), or null. */
    public DefaultGraphCell findByName(String name)
    {
        return find(MTUserObject.keyValue, name);
    }

    protected DefaultGraphCell find(String key, String value)
    {
        Object[] cells = getAll();
        for (int i = 0; i < cells.length; i++)
        {
            if (cells[i] instanceof DefaultGraphCell && ((DefaultGraphCell)cells[i]).getUserObject() instanceof MTUserObject)
            {
                MTUserObject userObject = (MTUserObject)((DefaultGraphCell)cells[i]).getUserObject();
                if (value != null && value.equals(userObject.getProperty(key)))
                    return (DefaultGraphCell)cells[i];
            }
        }
        return null;
    }

    /** Scrolls the cell into view and makes it the selection. */
    public void selectElement(Object cell)
    {
        scrollCellToVisible(cell);
        setSelectionCell(cell);
    }

    /**
     * Scrolls the cell into view and flashes a frame around it for a moment so the eye finds it.
     * @param select whether the cell is also made the selection
     */
    public void blinkElement(final Object cell, boolean select)
    {
        if (cell == null) return;
        if (select)
            selectElement(cell);
        else
            scrollCellToVisible(cell);
        final Timer timer = new Timer(BLINK_DELAY, null);
        timer.addActionListener(new ActionListener()
        {
            int step = 0;

            public void actionPerformed(ActionEvent e)
            {
                step++;
                // the cell may not have been laid out when the blink started
                if (step == 1) scrollCellToVisible(cell);
                blinkingCell = (step < BLINK_STEPS && step % 2 == 0) ? cell : null;
                if (step >= BLINK_STEPS) timer.stop();
                repaint();
            }
        });
        blinkingCell = cell;
        repaint();
        timer.start();
    }

    /** Returns the cell whose blink frame is shown now, or null. */
    public Object getBlinkingCell()
    {
        return blinkingCell;
    }

    /**
     * Takes the group cells out of the model; their members stay.
     */
    public void removeAllGroups()
    {
        Object[] cells = getAll();
        ArrayList groups = new ArrayList();
        for (int i = 0; i < cells.length; i++)
            if (isGroup(cells[i]))
                groups.add(cells[i]);
        if (!groups.isEmpty())
            getModel().remove(groups.toArray());
    }

    /**
     * Creates the views that draw the cell classes of this package with their shapes.
     */
    public static class MTCellViewFactory extends DefaultCellViewFactory
    {
        protected VertexView createVertexView(Object cell)
        {
            if (cell instanceof EllipseCell)
                return new ShapeView(cell, ShapeRenderer.ELLIPSE);
            if (cell instanceof RhombusCell || cell instanceof DiamondCell)
                return new ShapeView(cell, ShapeRenderer.RHOMBUS);
            if (cell instanceof RoundRectangleCell)
                return new ShapeView(cell, ShapeRenderer.ROUND_RECTANGLE);
            if (cell instanceof ImageCell)
                return new ShapeView(cell, ShapeRenderer.IMAGE);
            return super.createVertexView(cell);
        }
    }

    /**
     * Vertex view drawn by the shared renderer of its shape.
     */
    public static class ShapeView extends VertexView
    {
        protected static final ShapeRenderer[] renderers = {
            new ShapeRenderer(ShapeRenderer.ELLIPSE), new ShapeRenderer(ShapeRenderer.RHOMBUS),
            new ShapeRenderer(ShapeRenderer.ROUND_RECTANGLE), new ShapeRenderer(ShapeRenderer.IMAGE) };

        protected int shape;

        public ShapeView(Object cell, int shape)
        {
            super(cell);
            this.shape = shape;
        }

        public CellViewRenderer getRenderer()
        {
            return renderers[shape];
        }
    }

    /**
     * Draws a vertex as an ellipse, a rhombus, a rounded rectangle or its icon's image, with
     * its label on top.
     */
    public static class ShapeRenderer extends VertexRenderer
    {
        public static final int ELLIPSE = 0, RHOMBUS = 1, ROUND_RECTANGLE = 2, IMAGE = 3;

        protected int shape;

        public ShapeRenderer(int shape)
        {
            this.shape = shape;
        }

        /** The outline of the shape inside a w x h box, inset by half the border width. */
        protected Shape outline(double w, double h)
        {
            double b = Math.max(1, borderWidth) / 2.0;
            double x = b, y = b;
            w -= 2 * b + 1;
            h -= 2 * b + 1;
            if (shape == ELLIPSE)
                return new Ellipse2D.Double(x, y, w, h);
            if (shape == ROUND_RECTANGLE)
                return new RoundRectangle2D.Double(x, y, w, h, Math.min(w, h) / 3, Math.min(w, h) / 3);
            if (shape == RHOMBUS)
            {
                GeneralPath p = new GeneralPath();
                p.moveTo((float)(x + w / 2), (float)y);
                p.lineTo((float)(x + w), (float)(y + h / 2));
                p.lineTo((float)(x + w / 2), (float)(y + h));
                p.lineTo((float)x, (float)(y + h / 2));
                p.closePath();
                return p;
            }
            return new Rectangle2D.Double(x, y, w, h);
        }

        public void paint(Graphics g)
        {
            Graphics2D g2 = (Graphics2D)g;
            Dimension d = getSize();
            boolean wasSelected = selected;
            Shape s = outline(d.width, d.height);
            if (shape == IMAGE)
            {
                Icon icon = getIcon();
                if (icon instanceof ImageIcon && ((ImageIcon)icon).getImage() != null)
                {
                    Image image = ((ImageIcon)icon).getImage();
                    g.drawImage(image, 0, 0, d.width, d.height, this);
                    setIcon(null);
                }
            }
            else if (super.isOpaque())
            {
                g.setColor(super.getBackground());
                g2.fill(s);
            }
            try
            {
                // the label alone: no rectangular background, border or selection frame
                setBorder(null);
                setOpaque(false);
                selected = false;
                super.paint(g);
            }
            finally
            {
                selected = wasSelected;
            }
            if (shape != IMAGE && bordercolor != null)
            {
                g.setColor(bordercolor);
                g2.setStroke(new BasicStroke(Math.max(1, borderWidth)));
                g2.draw(s);
            }
            if (selected)
            {
                g2.setStroke(GraphConstants.SELECTION_STROKE);
                g.setColor(highlightColor);
                g2.draw(s);
            }
        }

        /**
         * Edges meeting the vertex's default port end on the outline of its shape.
         */
        public Point2D getPerimeterPoint(VertexView view, Point2D source, Point2D p)
        {
            if (shape != ELLIPSE && shape != RHOMBUS)
                return super.getPerimeterPoint(view, source, p);
            Rectangle2D r = view.getBounds();
            double cx = r.getCenterX(), cy = r.getCenterY();
            double dx = p.getX() - cx, dy = p.getY() - cy;
            if (dx == 0 && dy == 0)
                return new Point2D.Double(cx, cy);
            if (shape == ELLIPSE)
            {
                double alpha = Math.atan2(dy, dx);
                return new Point2D.Double(cx + r.getWidth() / 2 * Math.cos(alpha), cy + r.getHeight() / 2 * Math.sin(alpha));
            }
            double t = 1 / (Math.abs(dx) / (r.getWidth() / 2) + Math.abs(dy) / (r.getHeight() / 2));
            return new Point2D.Double(cx + t * dx, cy + t * dy);
        }
    }
}
