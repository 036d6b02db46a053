/*
 * Action that switches the selection to JGraph's simple routing. One attribute map sets
 * ROUTING_SIMPLE and removes the stored POINTS. It is enabled only while the current document is
 * an MTDocument.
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
public class FormatRoutingSimple extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public FormatRoutingSimple(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        AttributeMap map = new AttributeMap();
        GraphConstants.setRouting(map, GraphConstants.ROUTING_SIMPLE);
        // Removing POINTS in the same map means the old control points go away together with the
        // routing change, instead of staying on the edge next to the new router.
        GraphConstants.setRemoveAttributes(map, new Object[]{GraphConstants.POINTS});

        // Unlike the no-routing and parallel routing actions, this one uses the plain
        // setSelectionAttributes rather than the FilterLoops variant.
        mergeTool.getCurrentDocument().setSelectionAttributes(map);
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
