/*
 * Halves the current graph's scale with no lower bound, for example 1.0, 0.5, 0.25, and scrolls
 * any selected cell into view; it reaches the document and graph through inherited getters instead
 * of mergeTool.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.MergeTool;

public class ViewScaleZoomOut extends AbstractActionDefault
{
	public ViewScaleZoomOut(MergeTool mergeTool)
	{
		super(mergeTool);
	}

	public void actionPerformed(ActionEvent e)
	{		
		synchronized(ViewScaleZoomOut.class)
		{
			getCurrentDocument().setResizeAction(null);
			getCurrentDocument().setScale(getCurrentGraph().getScale() / 2.0);
			if (getCurrentGraph().getSelectionCell() != null)
			{					
				getCurrentGraph().scrollCellToVisible(getCurrentGraph().getSelectionCell());
			}
		}		
	}
}
