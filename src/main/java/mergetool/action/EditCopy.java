/*
 * Copies the current graph's selection by passing the event to Swing's TransferHandler copy
 * action. The action is disabled for mapping documents.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import javax.swing.TransferHandler;

import mergetool.core.MappingDocument;
import mergetool.ui.MergeTool;

public class EditCopy extends AbstractActionDefault {

	public EditCopy(MergeTool mergeTool) {
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e) {
		// The new event's source is the current graph, so the copy acts on the graph rather than
		// on the menu item that fired it.
		TransferHandler.getCopyAction().actionPerformed(
				new ActionEvent(getCurrentGraph(), e.getID(), e
						.getActionCommand()));
	}

	public void update() {
		// current document is a mapping document
		if (mergeTool.getCurrentDocument() instanceof MappingDocument) {
			setEnabled(false);
		} else {
			super.update();
		}
	}

}
