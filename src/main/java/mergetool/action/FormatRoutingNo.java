/*
 * Action that clears edge routing from the selection. It sends the current document a map whose
 * only entry removes both the ROUTING and POINTS attributes, so selected edges lose their router
 * and their stored control points together. It is enabled only while the current document is an
 * MTDocument.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.MTDocument;
import mergetool.ui.MergeTool;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.GraphConstants;

/**
 * <p>Description: Route Action.</p>
 **/
public class FormatRoutingNo extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public FormatRoutingNo(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        AttributeMap map = new AttributeMap();
        // Both keys are listed in one remove entry; removing ROUTING alone would leave the
        // previously stored points on the edges.
        GraphConstants.setRemoveAttributes(map, new Object[]{GraphConstants.ROUTING, GraphConstants.POINTS});

        // The map is applied through the document's FilterLoops setter rather than the plain
        // setSelectionAttributes used by the simple routing action.
        mergeTool.getCurrentDocument().setSelectionAttributesFilterLoops(map);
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
