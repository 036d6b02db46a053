/*
 * Closes any open project and then exits the tool.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.MergeTool;

public class FileExit extends AbstractActionDefault {

	public FileExit(MergeTool mergeTool) {
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// close project (if a project is open)
			if (mergeTool.getProjectManager().isAProjectOpen()) {
				mergeTool.getProjectManager().closeProject();
			}
		} catch (Exception ex) {
			// A failure while closing the project is only printed, so exit still runs.
			ex.printStackTrace();
		}

		mergeTool.exit();
	}

	/**
	 * Left empty, so the action's enabled state is never changed here.
	 */
	public void update() {
	}
}
