/*
 * Doubles the current graph's scale only while it is below 8.0, so repeated use from 1.0 gives 2,
 * 4, 8 and then stops, and any selected cell is scrolled into view after each change.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.MergeTool;

public class ViewScaleZoomIn extends AbstractActionDefault
{
	public ViewScaleZoomIn(MergeTool mergeTool)
	{
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e)
	{		
		synchronized(ViewScaleZoomIn.class)
		{
			// The resize action is cleared even when the 8.0 limit blocks the zoom.
			mergeTool.getCurrentDocument().setResizeAction(null);
			if (mergeTool.getCurrentGraph().getScale() < 8.0)
			{
				mergeTool.getCurrentDocument().setScale(mergeTool.getCurrentGraph().getScale() * 2.0);
				if (mergeTool.getCurrentGraph().getSelectionCell() != null)
				{					
					mergeTool.getCurrentGraph().scrollCellToVisible(mergeTool.getCurrentGraph().getSelectionCell());
				}
			}
		}
	}
}
