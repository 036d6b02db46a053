/*
 * Exports every cell of the current graph as Graphviz dot text to a file chosen in a save dialog.
 */
package mergetool.action;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.IOException;

import mergetool.core.MTDocument;
import mergetool.ui.MergeTool;
import mergetool.util.resources.Translator;

import org.jgraph.util.JGraphGraphvizEncoder;

public class FileExportGraphviz extends AbstractActionFile {

	 public FileExportGraphviz(MergeTool mergeTool) {
	 super(mergeTool);
	 }
	 
	 public void actionPerformed(ActionEvent e) {
		 
		 String file = saveDialog(Translator.getString("Component.FileSave.Text") + " dot", "dot", "Graphviz .dot File");
		 // A null path from the dialog means it was cancelled.
		 if (file == null) return;

		 try {
			 Object[] cells = getCurrentGraph().getAll();
			 // An empty graph writes no file at all.
			 if (cells != null && cells.length > 0) {
				 FileOutputStream fos = new FileOutputStream(file);
				 try {
					 fos.write(JGraphGraphvizEncoder.encode(getCurrentGraph(), cells).getBytes());
					 fos.flush();
				 } finally {
					 fos.close();
				 }
			 }
		 } catch (IOException ex) {
			 // Write failures are reported through the tool's error display.
			 mergeTool.error(ex.toString());
		 }
	 }

	 public void update() {
		 // The action is enabled only when the current document is an MTDocument.
		 if (mergeTool.getCurrentDocument() != null && mergeTool.getCurrentDocument() instanceof MTDocument) {
			 setEnabled(true);
		 } else {
			 setEnabled(false);
		 }
	 }
}
