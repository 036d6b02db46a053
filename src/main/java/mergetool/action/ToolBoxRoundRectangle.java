/*
 * Toolbar entry for the rounded-rectangle tool. Its actionPerformed does nothing; it hands out the
 * marquee handler's shared round-rectangle toggle button, filled with this action's name and
 * command, as its toolbar component.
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
public class ToolBoxRoundRectangle extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxRoundRectangle(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The button comes from the marquee handler, so the toolbar and the handler work on one
        // component.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonRoundRectangle();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();
        // There is no document-type or project check: the button simply mirrors this action's
        // enabled state after super.update().
        mergeTool.getMarqueeHandler().getButtonRoundRectangle().setEnabled(isEnabled());

    }

}
