/*
 * Shows a dialog for creating a view, a mapping or an interconnection diagram, then inserts the
 * chosen component into the open project under a path ending in xml.
 */
package mergetool.action;

import java.awt.event.ActionEvent;
import java.io.File;

import mergetool.ui.MergeTool;
import mergetool.ui.NewComponentDialog;

public class FileNew extends AbstractActionDefault {

	public FileNew(MergeTool mergeTool) {
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e) {
		NewComponentDialog dialog = new NewComponentDialog(mergeTool, "New ...", true);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);

		//canceled?
		if (dialog.getExitStatus().equals("Cancel")) return;
		
		String selectedType = dialog.getSelectedType();
		
		try {
			// The type string picks the insert call, and each call gets a URL for the file built
			// from the component name and "xml". A mapping also takes source and target view
			// names, and a diagram takes its diagram type. Any other type inserts nothing.
			if (selectedType.equals("View"))
				mergeTool.getProjectManager().insertView(dialog.getComponentName(), 
						new File(mergeTool.getProjectManager().getAbsolutePath(dialog.getComponentName(), "xml")).toURL());
			else if (selectedType.equals("Mapping"))
				mergeTool.getProjectManager().insertMapping(dialog.getComponentName(), 
						new File(mergeTool.getProjectManager().getAbsolutePath(dialog.getComponentName(), "xml")).toURL(),
						dialog.getSourceViewName(), dialog.getTargetViewName());
			else if (selectedType.equals("Interconnection Diagram"))
				mergeTool.getProjectManager().insertInterconnectionDiagram(dialog.getComponentName(), 
						dialog.getDiagramType(), 
						new File(mergeTool.getProjectManager().getAbsolutePath(dialog.getComponentName(), "xml")).toURL());
			}
			catch(Exception ex) {
				// Errors are printed and shown, and focus and update still run afterwards.
				ex.printStackTrace();
				// Errors are printed and shown, and focus and update still run afterwards.
				mergeTool.error(ex.getMessage());
			}

		mergeTool.grabFocus();
		mergeTool.update();
	}

	public void update() {
		// The base result is always overwritten below, so only whether a project is open decides
		// the state.
		super.update();
		if (getMergeTool().getProjectManager().isAProjectOpen()) {
			setEnabled(true);
		}
		else {
			setEnabled(false);
		}
	}
}
