/*
 * Computes a merged view from the interconnection diagram that is currently open. After a dialog
 * supplies the merged view's name and layout, each vertex becomes a (name, priority) tuple and
 * each edge becomes a (mapping, source view, target view) name triple. These lists go to
 * MTMergeWrapper for structural diagrams or MTBehaviouralMergeWrapper for behavioural ones. The
 * resulting graph is inserted into the project under an xml path derived from the new name.
 * Failures are written to the tool's log and not rethrown.
 */
package mergetool.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import mergetool.core.InterconnectionDocument;
import mergetool.core.MTBehaviouralMergeWrapper;
import mergetool.core.MTGraph;
import mergetool.core.MTMergeWrapper;
import mergetool.core.MTUserObject;
import mergetool.logic.entities.StringTriple;
import mergetool.logic.entities.StringTuple;
import mergetool.ui.MergeTool;
import mergetool.ui.MergedViewDialog;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;

public class ToolsComputeMerge extends AbstractActionDefault
{
	public ToolsComputeMerge(MergeTool mergeTool)
	{
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Any other document type returns silently, and so does having no document, since
		// instanceof is false for null.
		if(!(mergeTool.getCurrentDocument() instanceof InterconnectionDocument)) 
		{
			return;
		}	
		MergedViewDialog dialog = new MergedViewDialog(mergeTool, "Merged View Name and Layout", true);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		if (dialog.getExitStatus().equals("Cancel")) return;
		String mergedViewName = dialog.getComponentName();
		String layoutAlgorithm = dialog.getLayoutAlgorithm();
		InterconnectionDocument diagram = (InterconnectionDocument)mergeTool.getCurrentDocument();
		// A diagram type other than "Structural" or "Behavioural" does nothing after the dialog
		// closes.
		if(diagram.getType().equals("Structural"))
		{
			doStructuralMerge(mergedViewName, layoutAlgorithm, diagram);
		}
		else if(diagram.getType().equals("Behavioural"))
		{
			doBehaviouralMerge(mergedViewName, layoutAlgorithm, diagram);
		}
	}
	
	/**
	 * Walks every cell of the diagram graph, turning vertices into tuples of their value and
	 * priority properties and edges into triples of the edge's value and the value properties of
	 * the cells owning its two ports. A dangling edge aborts before the wrapper is built, so
	 * nothing partial is inserted.
	 */
	private void doStructuralMerge(String mergedViewName,
								   String layoutAlgorithm, 
								   InterconnectionDocument diagram)
	{
		MTGraph diagramGraph = diagram.getGraph(); 
		Vector viewTuples = new Vector();
		Vector mappingTriples = new Vector();
		Object[] cells = diagramGraph.getAll();
		mergeTool.log("Verifying the interconnection diagram [Structural]...");
		for (int i = 0; i < cells.length; i += 1)
		{
			DefaultGraphCell cell = (DefaultGraphCell)cells[i];
			// Cells that are neither vertex nor edge carry no view or mapping and are skipped.
			if (!diagramGraph.isVertex(cell) && !diagramGraph.isEdge(cell))
			{
				continue;
			}

			MTUserObject userObject = (MTUserObject)cell.getUserObject();
			
			String name = (String)userObject.getProperty("value");
			if (diagramGraph.isVertex(cell))
			{
				String priority = (String)userObject.getProperty("priority"); 
				viewTuples.add(new StringTuple(name, priority));
			}
			else if (diagramGraph.isEdge(cell))
			{
	 			DefaultPort sourcePort = (DefaultPort)diagramGraph.getModel().getSource(cell);
	 			DefaultPort targetPort = (DefaultPort)diagramGraph.getModel().getTarget(cell);
	 			// An edge with a missing end cannot name both views, so the whole merge stops here
	 			// with a log message.
	 			if (sourcePort == null || targetPort == null)
	 			{
	 				mergeTool.log("Error in the interconnection diagram : Mapping " + name + " is dangling. " 
	 						      + "Merge operation aborted."); 
	 				return;
	 			}
	 			// The parent of each port is the view vertex the mapping connects; its value
	 			// property gives the view name used in the triple.
	 			DefaultGraphCell source = (DefaultGraphCell)sourcePort.getParent();
	 			DefaultGraphCell target = (DefaultGraphCell)targetPort.getParent();
	 			MTUserObject srcUserObject = (MTUserObject)source.getUserObject();
	 			MTUserObject tgtUserObject = (MTUserObject)target.getUserObject();
					
	 			String srcName = (String)(srcUserObject.getProperty("value"));
	 			String tgtName = (String)(tgtUserObject.getProperty("value"));
				mappingTriples.add(new StringTriple(name, srcName, tgtName));
			}
		}
		// The merged graph is stored at the project manager's absolute xml path for the new name,
		// converted to a URL; any exception from merging or insertion is only logged.
		try
		{
		MTMergeWrapper wrapper = new MTMergeWrapper(mergeTool, viewTuples, mappingTriples);
		mergeTool.log("Computing and visualizing the merge...");
		MTGraph result = wrapper.getMergedView(diagram.getComponentName(), mergedViewName, layoutAlgorithm);																				
		mergeTool.getProjectManager().insertMergedView(mergedViewName, 
					   													result, 
					   													new File(mergeTool.getProjectManager().getAbsolutePath(mergedViewName, "xml")).toURL());
		}
		catch(Exception ex)
		{
			mergeTool.log(ex.getMessage());
		}
	}		
	
	/**
	 * Collects tuples and triples as the structural path does, but stops collecting at two of each
	 * in getAll order. For example, vertices A, B, C and edges m1, m2, m3 yield tuples for A and B
	 * and triples for m1 and m2.
	 */
	private void doBehaviouralMerge(String mergedViewName, 
									String layoutAlgorithm, 
									InterconnectionDocument diagram)
	{
		MTGraph diagramGraph = diagram.getGraph(); 
		Vector viewTuples = new Vector();
		Vector mappingTriples = new Vector();
		Object[] cells = diagramGraph.getAll();
		mergeTool.log("Verifying the interconnection diagram [Behavioural]...");
		// Only the first two models and the first two mappings are taken into account
		int numModels = 0;
		int numMappings = 0;
		for (int i = 0; i < cells.length; i += 1)
		{
			DefaultGraphCell cell = (DefaultGraphCell)cells[i];
			if (!diagramGraph.isVertex(cell) && !diagramGraph.isEdge(cell))
			{
				continue;
			}

			MTUserObject userObject = (MTUserObject)cell.getUserObject();
			
			String name = (String)userObject.getProperty("value");
			if (diagramGraph.isVertex(cell) && (numModels < 2))
			{
				String priority = (String)userObject.getProperty("priority"); 
				viewTuples.add(new StringTuple(name, priority));
				numModels = numModels + 1;
			}
			else if (diagramGraph.isEdge(cell) && (numMappings < 2))
			{
	 			DefaultPort sourcePort = (DefaultPort)diagramGraph.getModel().getSource(cell);
	 			DefaultPort targetPort = (DefaultPort)diagramGraph.getModel().getTarget(cell);
	 			if (sourcePort == null || targetPort == null)
	 			{
	 				mergeTool.log("Error in the interconnection diagram : Mapping " + name + " is dangling. " 
	 						      + "Merge operation aborted."); 
	 				return;
	 			}
	 			DefaultGraphCell source = (DefaultGraphCell)sourcePort.getParent();
	 			DefaultGraphCell target = (DefaultGraphCell)targetPort.getParent();
	 			MTUserObject srcUserObject = (MTUserObject)source.getUserObject();
	 			MTUserObject tgtUserObject = (MTUserObject)target.getUserObject();
					
	 			String srcName = (String)(srcUserObject.getProperty("value"));
	 			String tgtName = (String)(tgtUserObject.getProperty("value"));
				mappingTriples.add(new StringTriple(name, srcName, tgtName));
				numMappings = numMappings + 1;
			}
			else if (numModels >= 2 || numMappings >= 2)
			{
				mergeTool.log("Error in the interconnection diagram: The diagram is not valid for behavioural merging.");
			}
		}

		try
		{
		// Diagrams with fewer than two models or mappings are not rejected here; the wrapper
		// receives whatever was collected.
		MTBehaviouralMergeWrapper wrapper = new MTBehaviouralMergeWrapper(mergeTool, viewTuples, mappingTriples);
		mergeTool.log("Computing and visualizing the merge...");
		MTGraph result = wrapper.computeMergedView(diagram.getComponentName(), mergedViewName, layoutAlgorithm);																				
		mergeTool.getProjectManager().insertMergedView(mergedViewName, 
					   													result, 
					   													new File(mergeTool.getProjectManager().getAbsolutePath(mergedViewName, "xml")).toURL());
		}
		catch(Exception ex)
		{
			mergeTool.log(ex.getMessage());
		}								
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
}
