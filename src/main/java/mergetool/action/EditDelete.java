package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.MappingDocument;
import mergetool.ui.MergeTool;

/**
 * Removes the selected cells with their ports and children and the edges connected to them.
 */
public class EditDelete extends AbstractActionDefault {

    public EditDelete(MergeTool mergeTool) {
        super(mergeTool);
    }

    public void actionPerformed(ActionEvent e) {
        Object[] cells = getCurrentGraph().getSelectionCells();
        // One removal, so one undo brings all of it back.
        getCurrentGraph().getGraphLayoutCache().remove(cells, true, true);
    }

    /**
     * Delete is always disabled for mapping documents, like cut.
     */
    public void update() {
        if (mergeTool.getCurrentDocument() instanceof MappingDocument) {
            setEnabled(false);
        } else {
            super.update();
        }
    }
}
