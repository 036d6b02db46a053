/*
 * Opens a dialog to pick a color interpretation and stores the choice in the project manager; the
 * action is enabled only while a project is open.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.ChangeColorInterpretationDialog;
import mergetool.ui.MergeTool;

public class ToolsChangeColorInterp extends AbstractActionDefault
{
	public ToolsChangeColorInterp(MergeTool mergeTool)
	{
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e)
    {	    	    	
        ChangeColorInterpretationDialog dialog = new ChangeColorInterpretationDialog(mergeTool, "Change Color Interpretation", true);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
		// The exit status is read right after setVisible, which relies on the dialog blocking
		// until it closes; "Cancel" leaves the stored interpretation unchanged.
		if (dialog.getExitStatus().equals("Cancel")) return;

		mergeTool.getProjectManager().setColorInterpretation(dialog.getColorInterpretation());
    }

	public void update()
	{
		if(mergeTool.getProjectManager().isAProjectOpen()) setEnabled(true);
		else setEnabled(false);
	}
}
