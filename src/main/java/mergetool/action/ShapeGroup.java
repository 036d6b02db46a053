package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.MTDocument;
import mergetool.core.MTGraph;
import mergetool.ui.MergeTool;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;

/**
 * Group Cell Action: the inverse of ShapeUngroup.
 */
public class ShapeGroup extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ShapeGroup(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        MTGraph graph = getCurrentGraph();
        Object[] cells = graph.getSelectionCells();
        // An empty selection makes no group.
        if (cells != null && cells.length > 0) {
            // A new cell without ports becomes the parent of the selected cells, kept in their
            // paint order; MTGraph.isGroup tells it by those children.
            DefaultGraphCell group = new DefaultGraphCell();
            graph.getGraphLayoutCache().insertGroup(group, DefaultGraphModel.order(graph.getModel(), cells));
            graph.setSelectionCell(group);
        }
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        // Enabled only when the current document is an MTDocument.
        if ((mergeTool.getCurrentDocument() != null) &&
                (mergeTool.getCurrentDocument() instanceof MTDocument)) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

}
