/*
 * Toolbar entry for the rhombus tool. Its actionPerformed does nothing; it supplies the marquee
 * handler's shared rhombus toggle button as its toolbar component. update enables that button only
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
public class ToolBoxRhombus extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxRhombus(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The handler's existing rhombus button is reused and filled with this action's name and
        // command.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonRhombus();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        // The project type is read only after the document checks pass, because of
        // short-circuiting. When every check holds, the button copies isEnabled() after
        // super.update(); otherwise it is turned off.
        if ((mergeTool.getCurrentDocument() != null) &&
                (!(mergeTool.getCurrentDocument() instanceof MappingDocument)) &&
                (!(mergeTool.getCurrentDocument() instanceof InterconnectionDocument)) &&
                !mergeTool.getProjectManager().getProjectType().equals("State Machines"))
            mergeTool.getMarqueeHandler().getButtonRhombus().setEnabled(isEnabled());
        else {
            mergeTool.getMarqueeHandler().getButtonRhombus().setEnabled(false);
        }
    }

}
