package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.MergeTool;

public class FileClose extends AbstractActionDefault {

	public FileClose(MergeTool mergeTool) {
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e) {
		if (mergetool_2.getCurrentDocument() == null)
			return;

		// If close returns false, the document stays open. The name is logged before the document
		// is removed.
		if (mergetool_2.getCurrentDocument().close(true)) {
			mergetool_2.log("Closing " + mergetool_2.getCurrentDocument().getComponentTypeAndName() + "...");
			mergetool_2.removeDocument(mergetool_2.getCurrentDocument());
			mergetool_2.grabFocus();
		}
	}

}
