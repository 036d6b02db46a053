/*
 * Hands the marquee handler's zoom-area toggle button to the toolbar, labelled through BarFactory,
 * and on each update mirrors this action's enabled state onto that same button.
 */
package mergetool.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

import mergetool.ui.MergeTool;
import mergetool.util.gui.BarFactory;

public class ToolBoxZoomArea extends AbstractActionDefault
{
	public ToolBoxZoomArea(MergeTool mergeTool)
	{
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e)
	{
	}
	
	protected Component getToolComponent(String actionCommand)
	{
		// The handler's existing button is returned, so the enabled state set in update is the
		// state wherever the handler uses this button.
		JToggleButton button = mergeTool.getMarqueeHandler().getButtonZoomArea();
		BarFactory.fillToolbarButton(button, getName(), actionCommand);
		return button;
	}
	
	public void update()
	{
		super.update();
		mergeTool.getMarqueeHandler().getButtonZoomArea().setEnabled(isEnabled());
	}	
}
