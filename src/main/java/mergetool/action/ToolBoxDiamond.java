/*
 * Toolbar entry for the diamond tool. Its actionPerformed does nothing; it exposes the marquee
 * handler's shared diamond toggle button as its toolbar component. update enables that button only
 * when the current document is neither a MappingDocument nor an InterconnectionDocument, and
 * unlike several other tools it applies no project-type check.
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
public class ToolBoxDiamond extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxDiamond(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The handler's existing button is reused and filled with this action's name and command
        // rather than a new one being created.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonDiamond();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        // When these checks pass, the button takes this action's enabled state after
        // super.update(). Otherwise it is forced off, without touching the action itself.
        if ((mergeTool.getCurrentDocument() != null) &&
                (!(mergeTool.getCurrentDocument() instanceof MappingDocument)) &&
                (!(mergeTool.getCurrentDocument() instanceof InterconnectionDocument)))
            mergeTool.getMarqueeHandler().getButtonDiamond().setEnabled(isEnabled());
        else {
            mergeTool.getMarqueeHandler().getButtonDiamond().setEnabled(false);
        }
    }

}
