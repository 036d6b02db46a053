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
		OpenProjectDialog dialog = new OpenProjectDialog(mergetool_2, "Open Project", true);

		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);

		// not canceled?
		if (!dialog.getExitStatus().equals("Cancel")) {
			String projectFile = dialog.getProjectFile();

			try {
				File file = new File(projectFile);
				// load project
				mergetool_2.getProjectManager().openProjectFromFile(file);
				// set project path
				mergetool_2.getProjectManager().setProjectPath(file.getParent());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		mergetool_2.grabFocus();
		mergetool_2.update();
	}

	/**
	 * Disabled while a project is open.
	 */
	public void update() {
		if (mergetool_2.getProjectManager().isAProjectOpen()) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
	}
}
