/*
 * Saves whichever document is current by calling that document's own save method.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.AbstractDocument;
import mergetool.ui.MergeTool;

public class FileSave extends AbstractActionFile {

	 public FileSave(MergeTool mergeTool) {
		 super(mergeTool);
	 }
	 
	 public void actionPerformed(ActionEvent e) {
		 AbstractDocument doc = getCurrentDocument();
		 doc.save();
	 }
}
