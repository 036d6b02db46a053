/*
 * Action that gives the current document's selected cells the Bezier line style. It builds a
 * one-entry JGraph attribute map and passes it to the document's setSelectionAttributes. It is
 * enabled only while the current document is an MTDocument.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.MTDocument;
import mergetool.ui.MergeTool;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.GraphConstants;

/**
 * <p>Description: Line Action.</p>
 **/
public class FormatLineBezier extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public FormatLineBezier(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        // A fresh map per invocation carries only the line style, so other attributes of the
        // selected cells are not named in this change.
        AttributeMap map = new AttributeMap();
        GraphConstants.setLineStyle(map, GraphConstants.STYLE_BEZIER);

        mergeTool.getCurrentDocument().setSelectionAttributes(map);
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        // The action is disabled when no document is open or the open one is not an MTDocument, so
        // its controls cannot reach actionPerformed with a null document.
        if ((mergeTool.getCurrentDocument() != null) &&
                (mergeTool.getCurrentDocument() instanceof MTDocument)) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
}
