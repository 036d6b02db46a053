/*
 * Clearing the filename before the inherited save makes that save run without the document's
 * earlier filename.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.MergeTool;

public class FileSaveAs extends FileSave {

	public FileSaveAs(MergeTool mergeTool) {
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e) {
		getCurrentDocument().setFilename(null);
		super.actionPerformed(e);
	}
}
