/*
 * Lets the user pick one of ProjectManager's two colour interpretations from a non-editable combo
 * box. exitStatus starts as cancelString and only the OK button turns it into okString; Cancel and
 * onDialogClose both hide the dialog and set cancelString. getExitStatus and
 * getColorInterpretation give the outcome once the dialog is hidden; the buttons only hide it, so
 * the combo's selection is still there to be read.
 */
package mergetool.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mergetool.core.ProjectManager;

/**
 * Chooses how annotation colours are read: as knowledge states (proposed, confirmed, ...) or as
 * plain colours. It starts at the project's current interpretation.
 */
public class ChangeColorInterpretationDialog extends MTAbstractDialog implements ActionListener
{
	MergeTool mergeTool;
	String exitStatus;
	
	JPanel mainPanel = new JPanel();
	
	JLabel interpretationLabel = new JLabel();
	JComboBox interpretationCombo = new JComboBox(new String[] 
			{ProjectManager.interpretAsKnowledge, ProjectManager.interpretAsGeneric});
	
	JButton buttonCancel = new JButton();
	JButton buttonOK = new JButton();
	
	public ChangeColorInterpretationDialog(MergeTool mergeTool, String title, boolean modal)
	{
		super(mergeTool.getFrame(), title, modal);
		
		this.mergeTool = mergeTool;
		exitStatus = cancelString;
		
		setPreferredSize(new Dimension(300, 140));
		setMaximumSize(new Dimension(300, 140));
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
		// With no layout manager, each component is placed by the pixel bounds set below, inside
		// the fixed 300 by 140 size given in the constructor.
		mainPanel.setLayout(null);
		
		interpretationLabel.setText("Interpret colors as:");
		interpretationLabel.setBounds( new Rectangle(20, 15, 140, 20));
		
		interpretationCombo.setEditable(false);
		// On a non-editable combo, setSelectedItem ignores a value that is neither of the two
		// listed strings, so the first entry, interpretAsKnowledge, stays selected.
		interpretationCombo.setSelectedItem(mergeTool.getProjectManager().getColorInterpretation());
		interpretationCombo.setBounds( new Rectangle(160, 15, 110, 20));
		
		buttonOK.setBounds( new Rectangle(40, 55, 85, 30));
		buttonOK.setText(okString);
		buttonOK.setActionCommand(okString);
		buttonOK.addActionListener(this);
		getRootPane().setDefaultButton(buttonOK);
		
		buttonCancel.setBounds( new Rectangle(155, 55, 85, 30));
		buttonCancel.setText(cancelString);
		buttonCancel.setActionCommand(cancelString);
		buttonCancel.addActionListener(this);
		
		mainPanel.add(interpretationLabel);
		mainPanel.add(interpretationCombo);
		mainPanel.add(buttonOK);
		mainPanel.add(buttonCancel);
		
		getContentPane().add(mainPanel);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (okString.equals(e.getActionCommand()))
		{
			setVisible(false);
			exitStatus = okString;
		}
		else if (cancelString.equals(e.getActionCommand()))
		{
			setVisible(false);
			exitStatus = cancelString;
		}
	}
	
	public String getExitStatus()
	{
		return exitStatus;
	}
	
	public String getColorInterpretation() {
		// The combo cannot be edited, so the result is always one of the two ProjectManager
		// strings, whichever button closed the dialog.
		return interpretationCombo.getSelectedItem().toString();
	}

	protected void onDialogClose()
	{
		// Same as cancel
		setVisible(false);
		exitStatus = cancelString;
	}

	public static final String okString = "OK";
	public static final String cancelString = "Cancel";
}
