/*
 * Toolbar entry for the edge tool. Its actionPerformed does nothing; it hands out the marquee
 * handler's shared edge toggle button, filled with this action's name and command, as its toolbar
 * component.
 */
package mergetool.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

import mergetool.ui.MergeTool;
import mergetool.util.gui.BarFactory;

/**
 * <p>Description: Bar Sub Shapes Action.</p>
 **/
public class ToolBoxEdge extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxEdge(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The button comes from the marquee handler, so state set on it here is the state the
        // handler sees.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonEdge();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();
        // There is no document-type check here: the button simply copies this action's enabled
        // state after super.update(), for every kind of document.
        mergeTool.getMarqueeHandler().getButtonEdge().setEnabled(isEnabled());
    }

}
