/*
 * Toolbar entry for the has-a tool. Its actionPerformed does nothing; it supplies the marquee
 * handler's shared has-a toggle button as its toolbar component. update enables that button only
 * for documents that are neither a MappingDocument nor an InterconnectionDocument, in projects
 * whose type is not State Machines.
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
public class ToolBoxHasA extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxHasA(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The handler's existing button is reused and labelled from this action's name and
        // command.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonHasA();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        // Because of short-circuiting, the project type is read only after a suitable document is
        // found. When every check passes, the button follows this action's enabled state after
        // super.update(); otherwise it is turned off.
        if ((mergeTool.getCurrentDocument() != null) &&
                (!(mergeTool.getCurrentDocument() instanceof MappingDocument)) &&
                (!(mergeTool.getCurrentDocument() instanceof InterconnectionDocument)) &&
                !mergeTool.getProjectManager().getProjectType().equals("State Machines"))
            mergeTool.getMarqueeHandler().getButtonHasA().setEnabled(isEnabled());
        else {
            mergeTool.getMarqueeHandler().getButtonHasA().setEnabled(false);
        }
    }

}
