/*
 * Runs diagnostics on the current view. It reads consistency rules from a classpath XML resource
 * and keeps those matching the project type. A dialog then lets the user pick rules and options,
 * after which the graph is translated to relational text and handed to a CrocoExecution that is
 * started. A static busy flag, shared by every instance, blocks a second run while it is set; it
 * is set once the dialog is confirmed and is cleared here only when an exception occurs.
 */
package mergetool.action;

import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.JOptionPane;

import mergetool.core.InterconnectionDocument;
import mergetool.core.MTDocument;
import mergetool.logic.entities.ConsistencyRule;
import mergetool.serialization.GraphModelFileFormatRML;
import mergetool.serialization.RulesFileFormatXML;
import mergetool.ui.ConsistencyCheckingDialog;
import mergetool.ui.MergeTool;
import mergetool.util.resources.Translator;

public class ToolsCheckConsistency extends AbstractActionDefault
{
	/**
	 * Static, so a run started from any instance blocks requests from all the others.
	 */
	private static boolean busy = false;
	
	public static boolean isBusy()
	{
		return busy;
	}

	public static void setBusy(boolean value)
	{
		busy = value;
	}

	public ToolsCheckConsistency(MergeTool mergeTool)
	{
		super(mergeTool);
	}
	
	public void actionPerformed(ActionEvent e)
	{	
		if (mergeTool.getCurrentDocument() instanceof MTDocument)
		{
			// Interconnection documents return before any dialog or rule loading, matching update,
			// which disables the action for them.
			if (mergeTool.getCurrentDocument() instanceof InterconnectionDocument) return;
			
			try
			{	
				// Checked before the rules are read, so a second request stops at once with an
				// error box and leaves the running task's state alone.
				if (isBusy())
				{
					JOptionPane.showMessageDialog(mergeTool, 
												  "Previous diagnostics task still running:\nOnly one task can be run at a time.", 
												  Translator.getString("Title"), 
												  JOptionPane.ERROR_MESSAGE);				
					return;
				}
							
				mergeTool.log("Reading consistency rules ...");
				InputStream xmlstream = this.getClass().getResourceAsStream("/ConsistencyRules.xml");
				Vector allRules = RulesFileFormatXML.read(xmlstream);
									
				// Only rules whose application domain equals the project type reach the dialog; an
				// empty result still opens it.
				Vector rules = filter(allRules, mergeTool.getProjectManager().getProjectType());									
								
				ConsistencyCheckingDialog dialog = new ConsistencyCheckingDialog(mergeTool, "Diagnostics", rules, true);
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
				if (dialog.getExitStatus().equals("Cancel")) return;
								
				// Set only after the dialog is confirmed, so cancelling leaves the flag clear; any
				// exception after this point is caught below and resets it.
				setBusy(true);
				mergeTool.getProjectManager().setCrocoExec(dialog.getCrocoExecPath());
								
				mergeTool.switchToLogsTab(); 
				mergeTool.log("Translating view to relational format ...");
				// The two filter choices from the dialog, along with the project's color
				// interpretation, shape the relational model text.
				String model = GraphModelFileFormatRML.generate(mergeTool.getCurrentDocument().getComponentName(), 
																mergeTool.getCurrentDocument().getGraph(), 
																mergeTool.getProjectManager().getProjectType(), 
																mergeTool.getProjectManager().getColorInterpretation(), 
																dialog.filterRefuted(), 
																dialog.filterDisputed());
				
				Vector selectedRules = dialog.getSelectedRules();
				
				CrocoExecution execution = new CrocoExecution(mergeTool, model, selectedRules, dialog.getRmlFilePath(), dialog.keepRML());
				execution.start();								
				
			}
			catch (Exception ex)
			{
				// Clearing busy here lets the user retry after a failure in reading rules, showing
				// the dialog, or translating the graph.
				mergeTool.log("Diagnostics check failed: " + ex.getMessage());
				setBusy(false);
			}
		}		
	}
		
	public void update()
	{
		if ((mergeTool.getCurrentDocument() != null) && (mergeTool.getCurrentDocument() instanceof MTDocument))
		{
			if (mergeTool.getCurrentDocument() instanceof InterconnectionDocument) setEnabled(false);
			else setEnabled(true);
		}
		else
		{
			setEnabled(false);
		}
	}
	
	/**
	 * Builds a new vector of the rules whose application domain exactly equals type, keeping input
	 * order; an empty input or no match gives an empty vector.
	 */
	private static Vector filter(Vector allRules, String type)
	{
		Vector vec = new Vector();
		for (int i = 0; i < allRules.size(); i++)
		{
			ConsistencyRule rule = (ConsistencyRule)allRules.get(i);
			if (rule.getApplicationDomain().equals(type))
				vec.add(rule);
		}
		return vec;
	}
	
}
