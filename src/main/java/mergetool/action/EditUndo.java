package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.AbstractDocument;
import mergetool.ui.MergeTool;

/**
 * Undoes the last change of the current document.
 */
public class EditUndo extends AbstractActionDefault {

    public EditUndo(MergeTool mergeTool) {
        super(mergeTool);
    }

    public void actionPerformed(ActionEvent e) {
        AbstractDocument doc = getCurrentDocument();
        doc.getGraphUndoManager().undo(doc.getGraphLayoutCache());
        update();
        mergeTool.getEditRedoAction().update();
    }

    /**
     * Enabled while the current document's undo manager has an edit to undo.
     */
    public void update() {
        AbstractDocument doc = getCurrentDocument();
        setEnabled(doc != null && doc.getGraphUndoManager().canUndo(doc.getGraphLayoutCache()));
    }
}
