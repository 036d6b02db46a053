/*
 * Closes the current document and removes it from the tool, doing nothing when no document is
 * open.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.MergeTool;

public class FileClose extends AbstractActionDefault {

	public FileClose(MergeTool mergeTool) {
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e) {
		if (mergeTool.getCurrentDocument() == null)
			return;

		// Removal happens only when close(true) returns true; the log reads the name before
		// removeDocument runs.
		if (mergeTool.getCurrentDocument().close(true)) {
			mergeTool.log("Closing " + mergeTool.getCurrentDocument().getComponentTypeAndName() + "...");
			mergeTool.removeDocument(mergeTool.getCurrentDocument());
			mergeTool.grabFocus();
		}
	}

}
