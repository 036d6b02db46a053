/*
 * Toolbar entry for the image tool. Its actionPerformed does nothing; it supplies the marquee
 * handler's shared image toggle button as its toolbar component and keeps that button's enabled
 * state equal to its own. Three constructors let callers pass a name, or a name and an icon, on to
 * the superclass.
 */
package mergetool.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import mergetool.ui.MergeTool;
import mergetool.util.gui.BarFactory;

/**
 * <p>Description: Bar Sub Shapes Action.</p>
 **/
public class ToolBoxIcon extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public ToolBoxIcon(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public ToolBoxIcon(MergeTool mergeTool, String name) {
        // This forwards the name to the superclass; getToolComponent later passes getName() to the
        // button.
        super(mergeTool, name);
    }

    //--------------------------------------------------------------------------
    public ToolBoxIcon(MergeTool mergeTool, String name, Icon icon) {
        // This forwards both name and icon to the superclass; how the icon is used is left to
        // AbstractActionDefault.
        super(mergeTool, name, icon);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
    }

    //--------------------------------------------------------------------------
    @Override
    protected Component getToolComponent(String actionCommand) {
        JToggleButton b = mergeTool.getMarqueeHandler().getButtonImage();
        BarFactory.fillToolbarButton(b, this.getName(), actionCommand);
        return b;
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();
        // No document-type check is made: the image button copies isEnabled() after super.update()
        // for every kind of document.
        mergeTool.getMarqueeHandler().getButtonImage().setEnabled(isEnabled());
    }

}
