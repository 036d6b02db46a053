/*
 * Toolbar entry for the ellipse tool. Its actionPerformed does nothing; it supplies the marquee
 * handler's shared circle toggle button as its toolbar component. update enables that button only
 * when the current document is neither a MappingDocument nor an InterconnectionDocument. No
 * project-type check is made.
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
public class ToolBoxEllipse extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxEllipse(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The ellipse tool is backed by the handler's button named circle, which is filled with
        // this action's name and command.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonCircle();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        // When these checks pass, the button mirrors isEnabled() after super.update(). Otherwise
        // it is disabled, while the action's own enabled flag is left as super.update() set it.
        if ((mergeTool.getCurrentDocument() != null) &&
                (!(mergeTool.getCurrentDocument() instanceof MappingDocument)) &&
                (!(mergeTool.getCurrentDocument() instanceof InterconnectionDocument)))
            mergeTool.getMarqueeHandler().getButtonCircle().setEnabled(isEnabled());
        else {
            mergeTool.getMarqueeHandler().getButtonCircle().setEnabled(false);
        }
    }

}
