/*
 * Collects two new component names for cloning a view, which is shown by name in inputLabel. On
 * OK, actionPerformed runs three checks in turn: non-empty names, names not yet used in the
 * project, and names that differ from each other. The first check that fails shows an error
 * through refuse and keeps the dialog open with exitStatus unchanged. Only when all three pass
 * does the dialog hide with okString, after which getCloneName and getMappingName give the trimmed
 * names.
 */
package mergetool.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mergetool.core.ProjectManager;
import mergetool.util.resources.Translator;

/**
 * Asks for the name of a view's clone and of the mapping from the view to its clone. Both become
 * new project components, so names in use are refused here: ProjectManager's clone and evolve
 * writes their files without checking.
 */
public class CloneAndEvolveDialog extends MTAbstractDialog implements ActionListener
{
	MergeTool mergeTool;
	String exitStatus;
	String inputViewName;
	
	JPanel mainPanel = new JPanel();
	
	JLabel inputLabel = new JLabel();
	
	JLabel cloneLabel = new JLabel();
	JTextField cloneName = new JTextField();
	
	JLabel mappingLabel = new JLabel();
	JTextField mappingName = new JTextField();
	
	JButton buttonCancel = new JButton();
	JButton buttonOK = new JButton();
	
	public CloneAndEvolveDialog(MergeTool mergeTool, String title, String inputViewName, boolean modal)
	{
		super(mergeTool.getFrame(), title, modal);
		
		this.mergeTool = mergeTool;
		this.inputViewName = inputViewName;
		exitStatus = cancelString;
		
		setPreferredSize(new Dimension(340, 200));
		setMaximumSize(new Dimension(340, 200));
		setResizable(false);
		
		try
		{
			// Dispose the dialog when its window is closed
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			init();
			
			// Centralize dialog relative to the frame window
			setLocationRelativeTo(mergeTool.getFrame());
			
			pack();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	private void init() 
		throws Exception
	{
		mainPanel.setLayout(null);
		
		// inputViewName is only displayed here; the dialog neither checks nor returns it.
		inputLabel.setText("Clone of view: " + inputViewName);
		inputLabel.setBounds( new Rectangle(20, 10, 290, 20));
		
		cloneLabel.setText("Clone Name:");
		cloneLabel.setBounds( new Rectangle(20, 40, 110, 20));
		cloneName.setBounds( new Rectangle(135, 40, 175, 20));
		
		mappingLabel.setText("Mapping Name:");
		mappingLabel.setBounds( new Rectangle(20, 70, 110, 20));
		mappingName.setBounds( new Rectangle(135, 70, 175, 20));
		
		buttonOK.setBounds( new Rectangle(60, 115, 85, 30));
		buttonOK.setText(okString);
		buttonOK.setActionCommand(okString);
		buttonOK.addActionListener(this);
		getRootPane().setDefaultButton(buttonOK);
		
		buttonCancel.setBounds( new Rectangle(175, 115, 85, 30));
		buttonCancel.setText(cancelString);
		buttonCancel.setActionCommand(cancelString);
		buttonCancel.addActionListener(this);
		
		mainPanel.add(inputLabel);
		mainPanel.add(cloneLabel);
		mainPanel.add(cloneName);
		mainPanel.add(mappingLabel);
		mainPanel.add(mappingName);
		mainPanel.add(buttonOK);
		mainPanel.add(buttonCancel);
		
		getContentPane().add(mainPanel);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (okString.equals(e.getActionCommand()))
		{
			// Both getters trim, so a name made only of spaces becomes empty and is refused here
			// before existsComponent ever sees it.
			if (!NewComponentDialog.isValidName(getCloneName()) || 
					!NewComponentDialog.isValidName(getMappingName())) {
				refuse(NewComponentDialog.invalidNameMessage);
				return;
			}
			
			ProjectManager projectManager = mergeTool.getProjectManager();
			// A clash on either name refuses the pair; the user must change the clashing one
			// before OK can pass.
			if (projectManager.existsComponent(getCloneName()) || 
					projectManager.existsComponent(getMappingName())) {
				refuse(Translator.getString("ComponentAlreadyExists"));
				return;
			}
			
			// Names are compared ignoring case, as existsComponent does.
			if (getCloneName().equalsIgnoreCase(getMappingName())) {
				// Two new names that clash only with each other pass the check above, since
				// neither exists yet; for example clone "Copy" and mapping "copy" are caught only
				// here.
				refuse("The clone and the mapping need different names.");
				return;
			}
			
			setVisible(false);
			exitStatus = okString;
		}
		else if (cancelString.equals(e.getActionCommand()))
		{
			setVisible(false);
			exitStatus = cancelString;
		}
	}
	
	/**
	 * Shows the message as a modal error box over this dialog; the caller returns right after it,
	 * so the dialog stays open for another try.
	 */
	private void refuse(String message)
	{
		JOptionPane.showMessageDialog(this, message, 
				Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
	}
	
	public String getExitStatus()
	{
		return exitStatus;
	}
	
	public String getCloneName() {
		// Read again for each check and by the caller, always trimmed, so " Orders " and "Orders"
		// count as the same name.
		return cloneName.getText().trim();
	}
	
	public String getMappingName() {
		return mappingName.getText().trim();
	}

	protected void onDialogClose()
	{
		// Same as cancel
		setVisible(false);
		// Closing the window counts as Cancel even if OK was refused earlier.
		exitStatus = cancelString;
	}

	public static final String okString = "OK";
	public static final String cancelString = "Cancel";
}
