/*
 * Lets the user choose a layout algorithm and applies it to the current document's graph, then
 * sends a resize event to the document's overview component. The static applyLayout finds the
 * algorithm whose toString matches the chosen name in JGraph's shared layout registry.
 */
package mergetool.action;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.util.Iterator;

import mergetool.core.MTDocument;
import mergetool.ui.LayoutAlgorithmSelectorDialog;
import mergetool.ui.MergeTool;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.layout.JGraphLayoutAlgorithm;
import org.jgraph.layout.JGraphLayoutRegistry;

public class ToolsLayout extends AbstractActionDefault
{
	public ToolsLayout(MergeTool mergeTool)
	{
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e)
	{
        if(!(mergeTool.getCurrentDocument() instanceof MTDocument)) return;
        LayoutAlgorithmSelectorDialog selector = new LayoutAlgorithmSelectorDialog(mergeTool);
        selector.setLocationRelativeTo(null);
		selector.setVisible(true);
		// The selector reports cancellation as the string "Cancel" in place of a layout name.
		if(selector.getSelectedLayout().equals("Cancel")) return;
		
		// Locks on the class object, so two layout runs started through this action cannot
		// interleave.
		synchronized(ToolsLayout.class) 
		{
			// The COMPONENT_RESIZED event is dispatched only after the layout has moved the cells,
			// so the overview reacts to the final positions.
			applyLayout(mergeTool.getCurrentDocument().getGraph(), selector.getSelectedLayout());
			((MTDocument)mergeTool.getCurrentDocument()).getOverview().dispatchEvent(new ComponentEvent(mergeTool, ComponentEvent.COMPONENT_RESIZED));
		}
	}

	public void update()
	{
		if ((mergeTool.getCurrentDocument() != null) && (mergeTool.getCurrentDocument() instanceof MTDocument))
		{	
			setEnabled(true);
		}
		else
		{
			setEnabled(false);
		}
	}

	public static void applyLayout(JGraph graph, String layout)
	{
		// A null name returns at once; an unknown name finds no match and also leaves the graph
		// untouched.
		if (layout == null) return;
		Iterator controllers = JGraphLayoutRegistry.getSharedJGraphLayoutRegistry().getLayouts().iterator();		
		while (controllers.hasNext())
		{
			JGraphLayoutAlgorithm controller = (JGraphLayoutAlgorithm)controllers.next();
			// The first algorithm whose toString equals the name is used, and the loop breaks even
			// when the graph is empty and no layout is applied.
			if (layout.equals(controller.toString()))
			{
				Object[] cells = DefaultGraphModel.getAll(graph.getModel());
				if (cells != null && cells.length > 0)
				{
					JGraphLayoutAlgorithm.applyLayout(graph, controller, cells, null);
				}
				break;
			}
		}
	}
	
}
