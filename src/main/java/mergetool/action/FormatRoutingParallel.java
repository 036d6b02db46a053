/*
 * Action that puts the selected edges under JGraph's shared parallel-edge router. A single map
 * both sets ROUTING to that router and removes the stored POINTS. The document applies the map
 * through its FilterLoops setter. It is enabled only while the current document is an MTDocument.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.core.MTDocument;
import mergetool.ui.MergeTool;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.GraphConstants;
import org.jgraph.util.JGraphParallelEdgeRouter;

/**
 * <p>Description: Route Action.</p>
 **/
public class FormatRoutingParallel extends AbstractActionDefault {
    /**
     * This public static reference to the library's shared router instance means every edge routed
     * by this action gets the same router object. Reassigning it changes the router used by later
     * invocations.
     */
    static public JGraphParallelEdgeRouter parallelEdgeRouter = JGraphParallelEdgeRouter.sharedInstance;

    //--------------------------------------------------------------------------
    public FormatRoutingParallel(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        AttributeMap map = new AttributeMap();

        //Item to add
        GraphConstants.setRouting(map, FormatRoutingParallel.parallelEdgeRouter);

        //Item to Remove
        GraphConstants.setRemoveAttributes(map, new Object[]{GraphConstants.POINTS});

        mergeTool.getCurrentDocument().setSelectionAttributesFilterLoops(map);
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        // The action is enabled only for an MTDocument; otherwise the unchecked getCurrentDocument
        // call in actionPerformed could not be reached through its controls.
        if ((mergeTool.getCurrentDocument() != null) &&
                (mergeTool.getCurrentDocument() instanceof MTDocument)) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
}
