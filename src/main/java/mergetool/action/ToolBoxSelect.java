/*
 * Makes the marquee handler's select toggle button this action's toolbar component, labelling it
 * through BarFactory, and on each update copies the action's enabled state onto that same button.
 */
package mergetool.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

import mergetool.ui.MergeTool;
import mergetool.util.gui.BarFactory;

public class ToolBoxSelect extends AbstractActionDefault
{
	public ToolBoxSelect(MergeTool mergeTool)
	{
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e)
	{
	}
	
	protected Component getToolComponent(String actionCommand)
	{
		// The button is taken from the marquee handler, not created here, so the toolbar and the
		// handler share one instance.
		JToggleButton button = mergeTool.getMarqueeHandler().getButtonSelect();
		BarFactory.fillToolbarButton(button, getName(), actionCommand);
		return button;
	}
	
	public void update()
	{
		super.update();
		mergeTool.getMarqueeHandler().getButtonSelect().setEnabled(isEnabled());
	}	
}
