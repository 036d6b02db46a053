/*
 * Exposes the marquee handler's text toggle button in the toolbar and enables it only while the
 * current document is an interconnection document and this action itself is enabled.
 */
package mergetool.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

import mergetool.core.InterconnectionDocument;
import mergetool.ui.MergeTool;
import mergetool.util.gui.BarFactory;

public class ToolBoxText extends AbstractActionDefault
{
	public ToolBoxText(MergeTool mergeTool)
	{
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e)
	{
	}

	protected Component getToolComponent(String actionCommand)
	{
		JToggleButton button = mergeTool.getMarqueeHandler().getButtonText();
		BarFactory.fillToolbarButton(button, getName(), actionCommand);
		return button;
	}

	public void update()
	{
		super.update();
		// instanceof alone is already false for null, so having no document always reaches the
		// else branch and disables the button.
		if ((mergeTool.getCurrentDocument() != null) && (mergeTool.getCurrentDocument() instanceof InterconnectionDocument))
		{
			mergeTool.getMarqueeHandler().getButtonText().setEnabled(isEnabled());		
		}
		else
		{
			mergeTool.getMarqueeHandler().getButtonText().setEnabled(false);	
		}
	}	
}
