package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.MTUserObject;
import mergetool.core.MappingDocument;
import mergetool.ui.MergeTool;

import org.jgraph.graph.DefaultGraphCell;

public class EditCell extends AbstractActionDefault {

	public EditCell(MergeTool mergeTool) {
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e) {

		DefaultGraphCell cell = (DefaultGraphCell) getCurrentGraph().getSelectionCell();

		if (cell == null) {
			return; // no cell selected
		}

		MTUserObject userObject = (MTUserObject) cell.getUserObject();
		// The dialog receives a clone rather than the cell's own user object.
		MTUserObject newUserObject = (MTUserObject) userObject.clone();
		
		newUserObject.showPropertyDialog(getCurrentGraph(), cell);
		mergeTool.grabFocus();
	}

	/**
	 * Enabled only when a non-mapping document has a selected vertex or edge. In that case
	 * super.update has the final say.
	 */
	public void update() {
		// no open document
		if (mergeTool.getCurrentDocument() == null) {
			setEnabled(false);
		}

		// current document is not a mapping document
		else if (!(mergeTool.getCurrentDocument() instanceof MappingDocument)) {

			// No selection
			DefaultGraphCell cell = (DefaultGraphCell) getCurrentGraph()
					.getSelectionCell();
			if (cell == null) {
				setEnabled(false);
			}

			// only vertices and edges can be edited
			else if (!(getCurrentGraph().isVertex(cell) || getCurrentGraph()
					.isEdge(cell))) {
				setEnabled(false);
			} else {
				super.update();
			}
		}

		// current document is a mapping document
		else {
			setEnabled(false);
		}

	}
}
