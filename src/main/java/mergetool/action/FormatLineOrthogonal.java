/*
 * Action that gives the selected cells the orthogonal line style. It builds a one-entry JGraph
 * attribute map and applies it through the setSelectionAttributes helper inherited from
 * AbstractActionDefault, not through the document directly. It is enabled only while the current
 * document is an MTDocument.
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
public class FormatLineOrthogonal extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public FormatLineOrthogonal(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        AttributeMap map = new AttributeMap();
        GraphConstants.setLineStyle(map, GraphConstants.STYLE_ORTHOGONAL);

        // The Bezier action calls the document's setSelectionAttributes directly, while this one
        // goes through the inherited helper.
        setSelectionAttributes(map);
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
