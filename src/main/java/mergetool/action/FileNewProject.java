/*
 * Asks for a new project's type, name, path and checker executable, and opens a new project with
 * them.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.MergeTool;
import mergetool.ui.NewProjectDialog;

public class FileNewProject extends AbstractActionDefault  {
	
	public FileNewProject(MergeTool mergeTool) {
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		NewProjectDialog dialog = new NewProjectDialog(mergeTool, "New Project", true);
		
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);

		// not canceled?
		if (!dialog.getExitStatus().equals("Cancel")) {
			
			String projectType = dialog.getProjectType();
			String projectName = dialog.getProjectName();
			String projectPath = dialog.getProjectPath();
			String crocoExec = dialog.getCrocoExec();
			
			// The four dialog values go to openProjectNew unchanged; focus and update run even
			// when the dialog was cancelled.
			mergeTool.getProjectManager().openProjectNew(projectType, projectName, projectPath, crocoExec);
			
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
