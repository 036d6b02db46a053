package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.MTDocument;
import mergetool.ui.MergeTool;

/**
 * <p>Description: ToBack Action.</p>
 **/
public class ShapeToBack extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ShapeToBack(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        // The selected cells' views are moved to the back in the layout cache, so the other cells
        // paint above them.
        Object[] cells = getCurrentGraph().getSelectionCells();
        getCurrentGraph().getGraphLayoutCache().toBack(cells);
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
