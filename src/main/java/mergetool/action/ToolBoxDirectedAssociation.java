/*
 * Toolbar entry for the directed association tool. Its actionPerformed does nothing; it supplies
 * the marquee handler's shared directed-association toggle button as its toolbar component. update
 * enables that button only for documents that are neither a MappingDocument nor an
 * InterconnectionDocument. Unlike the plain association tool, it stays available in State Machines
 * projects.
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
public class ToolBoxDirectedAssociation extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxDirectedAssociation(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The shared button from the marquee handler is filled with this action's name and
        // command, so toolbar and handler act on one component.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonDirAssociation();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        // When these checks pass, the button follows isEnabled() as set by super.update(). With no
        // document or with a mapping or interconnection document, the button is disabled while the
        // action keeps its own state.
        if ((mergeTool.getCurrentDocument() != null) &&
                (!(mergeTool.getCurrentDocument() instanceof MappingDocument)) &&
                (!(mergeTool.getCurrentDocument() instanceof InterconnectionDocument)))
            mergeTool.getMarqueeHandler().getButtonDirAssociation().setEnabled(isEnabled());
        else {
            mergeTool.getMarqueeHandler().getButtonDirAssociation().setEnabled(false);
        }
    }

}
