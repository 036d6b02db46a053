/*
 * Toolbar entry for the is-a tool. Its actionPerformed does nothing; it supplies the marquee
 * handler's shared is-a toggle button as its toolbar component. update enables that button only
 * when the current document is neither a MappingDocument nor an InterconnectionDocument. Unlike
 * has-a and association, it stays available in State Machines projects.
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
public class ToolBoxIsA extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxIsA(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The shared button from the marquee handler is filled with this action's name and
        // command, not created here.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonIsA();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        // When these checks pass, the button takes isEnabled() after super.update(). With no
        // document or an excluded document type, it is forced off.
        if ((mergeTool.getCurrentDocument() != null) &&
                (!(mergeTool.getCurrentDocument() instanceof MappingDocument)) &&
                (!(mergeTool.getCurrentDocument() instanceof InterconnectionDocument)))
            mergeTool.getMarqueeHandler().getButtonIsA().setEnabled(isEnabled());
        else {
            mergeTool.getMarqueeHandler().getButtonIsA().setEnabled(false);
        }
    }

}
