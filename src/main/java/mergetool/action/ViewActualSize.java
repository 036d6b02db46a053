/*
 * Clears the current document's resize action and sets its scale back to 1.0, holding this class's
 * lock while doing so.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.MergeTool;

public class ViewActualSize extends AbstractActionDefault
{
	public ViewActualSize(MergeTool mergeTool)
	{
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e)
	{		
		synchronized(ViewActualSize.class)
		{
			mergeTool.getCurrentDocument().setResizeAction(null);
			mergeTool.getCurrentDocument().setScale(1.0);
		}
	}
}
