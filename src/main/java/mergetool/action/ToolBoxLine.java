/*
 * Toolbar entry for the line tool. Its actionPerformed does nothing; it supplies the marquee
 * handler's shared line toggle button as its toolbar component. update reverses the shape tools'
 * rule: the button can be enabled only while the current document is an InterconnectionDocument.
 */
package mergetool.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

import mergetool.core.InterconnectionDocument;
import mergetool.ui.MergeTool;
import mergetool.util.gui.BarFactory;

/**
 * <p>Description: Bar Sub Shapes Action.</p>
 **/
public class ToolBoxLine extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxLine(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        // The handler's existing line button is reused and filled with this action's name and
        // command.
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonLine();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        // The null check is followed by instanceof InterconnectionDocument, so every other
        // document type disables the button. When the check passes, the button mirrors isEnabled()
        // after super.update().
        if ((mergeTool.getCurrentDocument() != null) &&
                (mergeTool.getCurrentDocument() instanceof InterconnectionDocument))
            mergeTool.getMarqueeHandler().getButtonLine().setEnabled(isEnabled());
        else {
            mergeTool.getMarqueeHandler().getButtonLine().setEnabled(false);
        }
    }

}
