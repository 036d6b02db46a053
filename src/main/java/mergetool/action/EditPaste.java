/*
 * Pastes into the current graph through Swing's TransferHandler paste action. The constructors
 * pass an optional name and icon to the base action, and update disables it for mapping documents
 * while leaving other cases to the base class.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.TransferHandler;

import mergetool.core.MappingDocument;
import mergetool.ui.MergeTool;

public class EditPaste extends AbstractActionDefault {

	public EditPaste(MergeTool mergeTool) {
		super(mergeTool);
	}

	public EditPaste(MergeTool mergeTool, String name) {
		super(mergeTool, name);
	}

	public EditPaste(MergeTool mergeTool, String name, Icon icon) {
		super(mergeTool, name, icon);
	}

	public void actionPerformed(ActionEvent e) {
		// The event is re-sourced to the current graph so the paste lands there.
		TransferHandler.getPasteAction().actionPerformed(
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
