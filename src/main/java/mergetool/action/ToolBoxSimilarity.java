/*
 * Exposes the marquee handler's similarity toggle button in the toolbar and keeps its enabled
 * state in step with the open document: it is disabled when there is no document or when the
 * document is a mapping or interconnection document, and otherwise mirrors this action's enabled
 * state.
 */
package mergetool.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

import mergetool.core.InterconnectionDocument;
import mergetool.core.MappingDocument;
import mergetool.ui.MergeTool;
import mergetool.util.gui.BarFactory;


public class ToolBoxSimilarity extends AbstractActionDefault
{
	public ToolBoxSimilarity(MergeTool mergeTool )
	{
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e)
	{
	}

	protected Component getToolComponent(String actionCommand)
	{
		JToggleButton button = mergeTool.getMarqueeHandler().getButtonSimilarity();
		BarFactory.fillToolbarButton(button, getName(), actionCommand);
		return button;
	}

	public void update()
	{
		super.update();		
		// The explicit null test matters because both instanceof checks are false for null;
		// without it, having no document would fall through to the else branch.
		if ((mergeTool.getCurrentDocument() == null) || 
			 (mergeTool.getCurrentDocument() instanceof MappingDocument) ||
		 	 (mergeTool.getCurrentDocument() instanceof InterconnectionDocument))
		{
			mergeTool.getMarqueeHandler().getButtonSimilarity().setEnabled(false);
		}
		else
		{
			mergeTool.getMarqueeHandler().getButtonSimilarity().setEnabled(isEnabled());	
		}
	}
	
}
