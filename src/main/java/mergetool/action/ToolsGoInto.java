/*
 * Opens the view or mapping behind a selected cell of an interconnection diagram. actionPerformed
 * passes the graph's selection cell to the static goInto, which checks names and then asks the
 * project manager to open the view for a vertex, or the mapping with both end view names for an
 * edge. Each rejected case shows an error dialog and returns focus to the main window.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import mergetool.core.InterconnectionDocument;
import mergetool.core.MTGraph;
import mergetool.core.MTUserObject;
import mergetool.ui.MergeTool;
import mergetool.util.resources.Translator;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;

public class ToolsGoInto extends AbstractActionDefault
{
	public ToolsGoInto(MergeTool mergeTool)
	{
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Only the single selection cell is used; with nothing selected it is null, which goInto
		// reports as "No view or mapping selected".
		MTGraph graph = mergeTool.getCurrentDocument().getGraph();
		Object cell = graph.getSelectionCell();
		goInto(mergeTool, graph, cell);
	}
		
	public void update()
	{
		if ((mergeTool.getCurrentDocument() != null) && (mergeTool.getCurrentDocument() instanceof InterconnectionDocument))
		{	
			setEnabled(true);
		}
		else
		{
			setEnabled(false);
		}
	}

	/**
	 * Public and static, so any caller with a graph and cell can use it. A null or
	 * non-DefaultGraphCell cell gets an error message, while a cell whose user object is not an
	 * MTUserObject is ignored silently. The value property must be non-blank after trimming, so "
	 * " counts as unnamed.
	 */
	public static void goInto(MergeTool mergeTool, MTGraph graph, Object cell)
	{
		if (cell instanceof DefaultGraphCell)
		{
			Object userObject = ((DefaultGraphCell)cell).getUserObject();
			if (userObject instanceof MTUserObject)
			{
				String componentName = (String)((MTUserObject)userObject).getProperty("value");
				if (componentName.trim().equals(""))
				{
					JOptionPane.showMessageDialog(mergeTool, "The selected component is unnamed.", 
						   						  Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
					mergeTool.grabFocus();
					return;
				}

				// A named cell that is neither vertex nor edge falls through both branches without
				// any message.
				if (graph.isVertex(cell)) 
				{
					mergeTool.getProjectManager().goIntoView(componentName);
				}
				else if (graph.isEdge(cell))
				{
					DefaultPort sourcePort = (DefaultPort)graph.getModel().getSource(cell);
					DefaultPort targetPort = (DefaultPort)graph.getModel().getTarget(cell);
					// Both ends must be attached, since each end's parent vertex supplies one of
					// the view names.
					if (sourcePort == null || targetPort == null)
					{
						JOptionPane.showMessageDialog(mergeTool, "The selected mapping is dangling.", 
								   					  Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
						mergeTool.grabFocus();
						return;
					}
					DefaultGraphCell source = (DefaultGraphCell)sourcePort.getParent();
					DefaultGraphCell target = (DefaultGraphCell)targetPort.getParent();
					MTUserObject srcUserObject = (MTUserObject)source.getUserObject();
					MTUserObject tgtUserObject = (MTUserObject)target.getUserObject();
					String srcName = (String)(srcUserObject.getProperty("value"));
					String tgtName = (String)(tgtUserObject.getProperty("value"));
					// The end views must be named too, because goIntoMapping receives the mapping
					// name and both view names.
					if (srcName.trim().equals("") || tgtName.trim().equals(""))
					{
						JOptionPane.showMessageDialog(mergeTool, "Source and target views must be named.", 
								   					  Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
						mergeTool.grabFocus();
						return;
					}
					mergeTool.getProjectManager().goIntoMapping(componentName, srcName, tgtName);
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(mergeTool, "No view or mapping selected.", 
	   					  				  Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
			mergeTool.grabFocus();
			return;
		}				
	}

}
