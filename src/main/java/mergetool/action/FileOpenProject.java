/*
 * Opens a project from a file chosen in a dialog, then sets the project path to that file's parent
 * directory.
 */
package mergetool.action;

import java.awt.event.ActionEvent;
import java.io.File;

import mergetool.ui.MergeTool;
import mergetool.ui.OpenProjectDialog;

public class FileOpenProject extends AbstractActionDefault {

	public FileOpenProject(MergeTool mergeTool) {
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e) {
		OpenProjectDialog dialog = new OpenProjectDialog(mergeTool, "Open Project", true);

		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);

		// not canceled?
		if (!dialog.getExitStatus().equals("Cancel")) {
			String projectFile = dialog.getProjectFile();

			try {
				File file = new File(projectFile);
				// load project
				mergeTool.getProjectManager().openProjectFromFile(file);
				// set project path
				mergeTool.getProjectManager().setProjectPath(file.getParent());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		mergeTool.grabFocus();
		mergeTool.update();
	}

	public void update() {
		// The action is enabled only while no project is open.
		if (mergeTool.getProjectManager().isAProjectOpen()) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
	}
}
