package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.AbstractDocument;
import mergetool.ui.MergeTool;

/**
 * Redoes the last undone change of the current document.
 */
public class EditRedo extends AbstractActionDefault {

    public EditRedo(MergeTool mergeTool) {
        super(mergeTool);
    }

    public void actionPerformed(ActionEvent e) {
        AbstractDocument doc = getCurrentDocument();
        doc.getGraphUndoManager().redo(doc.getGraphLayoutCache());
        update();
        mergeTool.getEditUndoAction().update();
    }

    /**
     * Enabled while the current document's undo manager has an edit to redo.
     */
    public void update() {
        AbstractDocument doc = getCurrentDocument();
        setEnabled(doc != null && doc.getGraphUndoManager().canRedo(doc.getGraphLayoutCache()));
    }
}
