package mergetool.action;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import mergetool.core.MTDocument;
import mergetool.eps.EpsException;
import mergetool.ui.MergeTool;
import mergetool.util.resources.Translator;
import net.sf.epsgraphics.ColorMode;
import net.sf.epsgraphics.EpsGraphics;

import org.jgraph.JGraph;
import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * Exports the current view, whole and at its size, to an Encapsulated PostScript file.
 */
public class FileExportEPS extends AbstractActionFile {

    /** Margin around the cells, so their outlines are not cut off. */
    protected static final int INSET = 5;

    public FileExportEPS(MergeTool mergeTool) {
        super(mergeTool);
    }

    public void actionPerformed(ActionEvent e) {
        String file = saveDialog(Translator.getString("Component.FileSave.Text") + " EPS", "eps", "Encapsulated PostScript File");
        if (file == null) {
            return;
        }
        try {
            write(getCurrentGraph(), file);
        } catch (EpsException ex) {
            mergeTool.error(ex.getMessage());
        }
    }

    /**
     * Paints the cells of graph into file, the bounding box enclosing them all. A graph with no
     * cells writes no file, as in FileExportGraphviz.
     */
    protected void write(JGraph graph, String file) {
        Rectangle2D bounds = graph.getCellBounds(graph.getRoots());
        if (bounds == null) {
            return;
        }
        Rectangle box = graph.toScreen(bounds).getBounds();
        box.grow(INSET, INSET);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                EpsGraphics g = new SwingEpsGraphics(new EpsGraphics(file, out, 0, 0, box.width, box.height, ColorMode.COLOR_RGB));
                g.translate(-box.x, -box.y);
                // Drawn directly, as the graph's double buffer would make it a bitmap, and
                // without the selection's handles.
                Object[] selection = graph.getSelectionCells();
                graph.clearSelection();
                ((BasicGraphUI) graph.getUI()).drawGraph(g, box);
                graph.setSelectionCells(selection);
                g.close();
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            throw new EpsException(ex.toString());
        }
    }

    /**
     * Mends what EpsGraphics gets wrong when Swing paints through it: text is written as text, not
     * as glyph outlines, so the labels stay words in the file, also in the graphics it creates;
     * clips are intersected in the right coordinates and keep the colour, line and font; shapes
     * with holes keep them; and a disposed graphics hands the drawing state back to its parent.
     */
    protected static class SwingEpsGraphics extends EpsGraphics {

        private final EpsGraphics parent;

        public SwingEpsGraphics(EpsGraphics parent) throws IOException {
            super(parent);
            this.parent = parent;
            setAccurateTextMode(false);
            setClip(parent.getClip());
        }

        public Graphics create() {
            try {
                return new SwingEpsGraphics(this);
            } catch (IOException ex) {
                throw new EpsException(ex.toString());
            }
        }

        public void clip(Shape shape) {
            Shape clip = getClip();
            if (clip != null) {
                Area area = new Area(clip);
                area.intersect(new Area(shape));
                shape = area;
            }
            setClip(shape);
        }

        public void setClip(Shape clip) {
            // EpsGraphics sets a clip after a grestore, which drops the colour, line and font.
            super.setClip(clip);
            setColor(getColor());
            setStroke(getStroke());
            setFont(getFont());
        }

        public void fill(Shape shape) {
            // EpsGraphics fills by the non-zero rule only; an Area has the same inside under it.
            if (shape.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD) {
                shape = new Area(shape);
            }
            super.fill(shape);
        }

        public void dispose() {
            parent.setClip(parent.getClip());
        }
    }

    public void update() {
        // Enabled only when the current document is an MTDocument.
        setEnabled(mergeTool.getCurrentDocument() instanceof MTDocument);
    }
}
