/*
 * Action that dissolves the selected groups. In one pass over the selection it collects every
 * group and that group's non-port children. It then removes the groups from the graph model and
 * selects the collected children. Selected cells that are not groups are skipped and drop out of
 * the selection. It is enabled only while the current document is an MTDocument.
 */
package mergetool.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import mergetool.core.MTDocument;
import mergetool.ui.MergeTool;

/**
 * Ungroup Cell Action.
 */
public class ShapeUngroup extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ShapeUngroup(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        Object[] cells = getCurrentGraph().getSelectionCells();
        if (cells != null) {
            ArrayList groups = new ArrayList();
            ArrayList children = new ArrayList();
            for (int i = 0; i < cells.length; i++) {
                // Example: a selection of one group holding vertices A and B plus a port, and a
                // separate vertex C, gives groups = [group] and children = [A, B]. Afterwards A
                // and B are selected and C is not.
                if (getCurrentGraph().isGroup(cells[i])) {
                    groups.add(cells[i]);
                    for (int j = 0; j < getCurrentGraph().getModel().getChildCount(cells[i]); j++) {
                        Object child = getCurrentGraph().getModel().getChild(cells[i], j);
                        // Port children are left out, so only the grouped cells themselves end up
                        // in the new selection.
                        if (getCurrentGraph().getModel().isPort(child)) {
                            // Nop
                        } else {
                            children.add(child);
                        }
                    }
                }
            }
            // The groups are removed first and the children selected afterwards. With no groups in
            // the selection, both arrays are empty and the selection is cleared.
            getCurrentGraph().getModel().remove(groups.toArray());
            getCurrentGraph().setSelectionCells(children.toArray());
        }
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        if ((mergeTool.getCurrentDocument() != null) &&
                (mergeTool.getCurrentDocument() instanceof MTDocument)) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

}
