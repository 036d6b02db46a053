/*
 * Saves the project and then every open document, in that order.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.AbstractDocument;
import mergetool.ui.MergeTool;

public class FileSaveAll extends AbstractActionDefault {

	public FileSaveAll(MergeTool mergeTool) {
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// save project document
			mergeTool.getProjectManager().saveProject();

			// save all other documents
			AbstractDocument[] docs = mergeTool.getAllDocuments();
			// An exception stops the remaining saves, and its message is shown through the tool's
			// error display.
			for (int i = 0; i < docs.length; i++)
				docs[i].save();
		} catch (Exception ex) {
			ex.printStackTrace();
			mergeTool.error(ex.getMessage());
		}

	}

	public void update() {
		// The action is enabled only while a project is open.
		if (mergeTool.getProjectManager().isAProjectOpen()) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
}
