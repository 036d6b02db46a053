/*
 * Records each undoable edit it receives in the document's graph undo manager and asks the merge
 * tool's undo and redo actions to update.
 */
package mergetool.core;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public class UndoHandler implements UndoableEditListener {
	
	AbstractDocument document;
	
	public UndoHandler(AbstractDocument document)
	{
		this.document=document;
	}
	
  public void undoableEditHappened(UndoableEditEvent e) {
    //Remember the edit and update the menus
    document.getGraphUndoManager().addEdit(e.getEdit());
    document.getMergeTool().getEditUndoAction().update();
    document.getMergeTool().getEditRedoAction().update();
  }
}
