/*
 * Action that moves the current graph's selected cells to the front of the drawing order through
 * the graph's layout cache. It is enabled only while the current document is an MTDocument.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.MTDocument;
import mergetool.ui.MergeTool;

/**
 * <p>Description: ToFront Action.</p>
 **/
public class ShapeToFront extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ShapeToFront(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        Object[] cells = getCurrentGraph().getSelectionCells();
        // Drawing order belongs to the layout cache's views, so the selection is handed to the
        // cache rather than to the graph model.
        getCurrentGraph().getGraphLayoutCache().toFront(cells);
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        if ((mergeTool.getCurrentDocument() != null) &&
                (mergeTool.getCurrentDocument() instanceof MTDocument)) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }


}
