/*
 * Toolbar entry for the rectangle tool. Its actionPerformed does nothing; it supplies the marquee
 * handler's shared rectangle toggle button as its toolbar component. update enables that button
 * only for documents that are neither a MappingDocument nor an InterconnectionDocument, in
 * projects whose type is not State Machines.
 */
package mergetool.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

import mergetool.core.InterconnectionDocument;
import mergetool.core.MappingDocument;
import mergetool.ui.MergeTool;
import mergetool.util.gui.BarFactory;

/**
 * <p>Description: Bar Sub Shapes Action.</p>
 **/
public class ToolBoxRectangle extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxRectangle(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The button belongs to the marquee handler and is only labelled here with this action's
        // name and command.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonRectangle();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        // Because of short-circuiting, the project type is compared only after a suitable document
        // is open. When every check passes, the button follows isEnabled() after super.update();
        // otherwise it is disabled without changing the action.
        if ((mergeTool.getCurrentDocument() != null) &&
                (!(mergeTool.getCurrentDocument() instanceof MappingDocument)) &&
                (!(mergeTool.getCurrentDocument() instanceof InterconnectionDocument)) &&
                !mergeTool.getProjectManager().getProjectType().equals("State Machines"))
            mergeTool.getMarqueeHandler().getButtonRectangle().setEnabled(isEnabled());
        else {
            mergeTool.getMarqueeHandler().getButtonRectangle().setEnabled(false);
        }
    }

}
