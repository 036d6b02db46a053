/*
 * Toolbar entry for the association tool. Its actionPerformed does nothing; instead it supplies
 * the marquee handler's shared association toggle button as its toolbar component. update keeps
 * that button enabled only for documents that are neither a MappingDocument nor an
 * InterconnectionDocument, in projects whose type is not State Machines.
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
public class ToolBoxAssociation extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxAssociation(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The button is owned by the marquee handler and only filled here with this action's name
        // and command, so the toolbar shares the handler's instance.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonAssociation();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        // Because of short-circuiting, the project type is compared only once a suitable document
        // is open. When every check passes, the button mirrors isEnabled() as left by
        // super.update(); this action's own enabled state is never changed here.
        if ((mergeTool.getCurrentDocument() != null) &&
                (!(mergeTool.getCurrentDocument() instanceof MappingDocument)) &&
                (!(mergeTool.getCurrentDocument() instanceof InterconnectionDocument)) &&
                !mergeTool.getProjectManager().getProjectType().equals("State Machines"))
            mergeTool.getMarqueeHandler().getButtonAssociation().setEnabled(isEnabled());
        else {
            mergeTool.getMarqueeHandler().getButtonAssociation().setEnabled(false);
        }
    }
}
