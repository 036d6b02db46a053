package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.AbstractDocument;
import mergetool.ui.MergeTool;

public class FileCloseProject extends AbstractActionDefault {

	public FileCloseProject(MergeTool mergeTool) {
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e) {
		// The project is closed first, then every open document is removed. A project that could
		// not be saved stays open with its documents.
		mergeTool.getProjectManager().closeProject();
		if (mergeTool.getProjectManager().isAProjectOpen()) return;
		
		AbstractDocument[] documents = mergeTool.getAllDocuments();
		for (int i = 0; i < documents.length; i++) {
			mergeTool.removeDocument(documents[i]);
		}
		mergeTool.grabFocus();		
		mergeTool.update();
	}

	/**
	 * Enabled only while a project is open.
	 */
	public void update() {
		if (getMergeTool().getProjectManager().isAProjectOpen()) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
}
