/*
 * Gathers a project type, name, folder and calculator binary path, with browse buttons that fill
 * the two path fields through a file chooser. init places every field by absolute bounds, and
 * actionPerformed routes each button by its action command. OK runs the name and folder checks and
 * hides the dialog only if both pass, while Cancel hides it with the cancel status. A caller shows
 * the dialog, then reads getExitStatus and, on okString, the trimmed getters.
 */
package mergetool.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mergetool.util.MTConstants;
import mergetool.util.resources.Translator;

/**
 * Collects the type, name and folder of a new project and the CrocoPat binary. After the dialog
 * hides, the caller reads getExitStatus and the getters.
 */
public class NewProjectDialog extends MTAbstractDialog implements ActionListener
{
	MergeTool mergeTool;
	/**
	 * Starts as cancelString and is set to okString only after a passing OK, so leaving the dialog
	 * any other way reports cancel.
	 */
	String exitStatus;
	
	JPanel mainPanel = new JPanel();
	
	JLabel typeLabel = new JLabel();
	/**
	 * Made non-editable in init and filled with the two type constants, so getProjectType returns
	 * one of them; TYPE_ERD, the first, is selected at start.
	 */
	JComboBox typeCombo = new JComboBox(new String[] {MTConstants.TYPE_ERD, MTConstants.TYPE_SM});
	
	JLabel nameLabel = new JLabel();
	JTextField name = new JTextField();
	
	JLabel pathLabel = new JLabel();
	JTextField projectPath = new JTextField();
	JButton pathSelectorButton = new JButton();
	
	JLabel crocoLabel = new JLabel();
	JTextField crocoExecPath = new JTextField();
	JButton crocoSelectorButton = new JButton();
	
	JButton buttonCancel = new JButton();
	JButton buttonOK = new JButton();
	
	public NewProjectDialog(MergeTool mergeTool, String title, boolean modal)
	{
		super(mergeTool.getFrame(), title, modal);
		
		this.mergeTool = mergeTool;
		exitStatus = cancelString;
		
		// pack settles on this fixed size; the bounds set in init reach x 445 and y 175, which fit
		// inside it.
		setPreferredSize(new Dimension(470, 230));
		setMaximumSize(new Dimension(470, 230));
		setResizable(false);
		
		try
		{
			// Dispose the dialog when its window is closed
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			// init declares Exception; the catch prints it instead of failing construction, so the
			// caller still gets a dialog object.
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
		// With no layout manager each component is placed only by the setBounds call below it, so
		// one added without bounds would not show.
		mainPanel.setLayout(null);
		
		typeLabel.setText("Project Type:");
		typeLabel.setBounds( new Rectangle(20, 10, 120, 20));
		typeCombo.setEditable(false);
		typeCombo.setBounds( new Rectangle(140, 10, 250, 20));
		
		nameLabel.setText("Project Name:");
		nameLabel.setBounds( new Rectangle(20, 40, 120, 20));
		name.setBounds( new Rectangle(140, 40, 250, 20));
		
		pathLabel.setText("Project Folder:");
		pathLabel.setBounds( new Rectangle(20, 70, 120, 20));
		projectPath.setBounds( new Rectangle(140, 70, 250, 20));
		
		pathSelectorButton.setBounds( new Rectangle(400, 70, 45, 20));
		pathSelectorButton.setText(".  .  .");
		// actionPerformed dispatches on this command, not on the dotted button text.
		pathSelectorButton.setActionCommand(pathSelectorString);
		pathSelectorButton.addActionListener(this);
		
		// The binary may stay empty; the consistency check asks for it when it is needed.
		crocoLabel.setText("CrocoPat Binary:");
		crocoLabel.setBounds( new Rectangle(20, 100, 120, 20));
		crocoExecPath.setBounds( new Rectangle(140, 100, 250, 20));
		
		crocoSelectorButton.setBounds( new Rectangle(400, 100, 45, 20));
		crocoSelectorButton.setText(".  .  .");
		crocoSelectorButton.setActionCommand(crocoSelectorString);
		crocoSelectorButton.addActionListener(this);
		
		buttonOK.setBounds( new Rectangle(135, 145, 85, 30));
		// okString serves as the label, the action command and the exit status value.
		buttonOK.setText(okString);
		buttonOK.setActionCommand(okString);
		buttonOK.addActionListener(this);
		// Enter in any field presses OK, which runs the same checks.
		getRootPane().setDefaultButton(buttonOK);
		
		buttonCancel.setBounds( new Rectangle(250, 145, 85, 30));
		buttonCancel.setText(cancelString);
		buttonCancel.setActionCommand(cancelString);
		buttonCancel.addActionListener(this);
		
		mainPanel.add(typeLabel);
		mainPanel.add(typeCombo);
		mainPanel.add(nameLabel);
		mainPanel.add(name);
		mainPanel.add(pathLabel);
		mainPanel.add(projectPath);
		mainPanel.add(pathSelectorButton);
		mainPanel.add(crocoLabel);
		mainPanel.add(crocoExecPath);
		mainPanel.add(crocoSelectorButton);
		mainPanel.add(buttonOK);
		mainPanel.add(buttonCancel);
		
		getContentPane().add(mainPanel);
	}
	
	/**
	 * OK hides the dialog only when every check passes; a failed check shows its message and
	 * leaves the dialog open.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (okString.equals(e.getActionCommand()))
		{
			// Checks the trimmed name against NewComponentDialog's rule; on failure refuse shows
			// the error and the return keeps the dialog open with its status unchanged.
			if (!NewComponentDialog.isValidName(getProjectName())) {
				refuse(NewComponentDialog.invalidNameMessage);
				return;
			}
			
			// The trimmed text is tested, so "  /tmp/p  " is checked as "/tmp/p"; an empty field,
			// a path naming a file, or a path naming nothing is refused.
			File folder = new File(getProjectPath());
			if (getProjectPath().equals("") || !folder.isDirectory()) {
				refuse("The project folder must be an existing folder.");
				return;
			}
			
			// The status is set in the same event right after hiding, so a caller resuming from a
			// modal show already reads okString.
			setVisible(false);
			exitStatus = okString;
		}
		else if (cancelString.equals(e.getActionCommand()))
		{
			setVisible(false);
			exitStatus = cancelString;
		}
		else if (pathSelectorString.equals(e.getActionCommand()))
		{
			// Folder mode so the project path can only be browsed to a directory.
			choose(projectPath, JFileChooser.DIRECTORIES_ONLY, "Select Project Folder");
		}
		else if (crocoSelectorString.equals(e.getActionCommand()))
		{
			choose(crocoExecPath, JFileChooser.FILES_ONLY, "Select CrocoPat Executable");
		}
	}
	
	/**
	 * Lets the user pick a file or folder, starting at the field's text, and writes the choice
	 * into the field. Cancelling the chooser leaves the field as it was.
	 */
	private void choose(JTextField field, int mode, String approveText)
	{
		JFileChooser selector = new JFileChooser();
		// Seeding the chooser with the field's text lets a second browse start where the first
		// ended.
		selector.setSelectedFile(new File(field.getText()));
		selector.setFileSelectionMode(mode);
		
		if (selector.showDialog(this, approveText) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Always stores the absolute path of the choice.
		field.setText(selector.getSelectedFile().getAbsolutePath());
	}
	
	private void refuse(String message)
	{
		// The error box sits over this dialog, titled with the bundle's Title text, which
		// Translator gives as null when the key is missing.
		JOptionPane.showMessageDialog(this, message, 
				Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
	}
	
	public String getExitStatus()
	{
		return exitStatus;
	}
	
	public String getProjectType() {
		// The combo is never empty and starts with its first item selected, so getSelectedItem
		// does not return null here.
		return typeCombo.getSelectedItem().toString();
	}
	
	public String getProjectName() {
		// Trimmed, matching what OK checked; " Shop " gives "Shop".
		return name.getText().trim();
	}
	
	public String getProjectPath() {
		return projectPath.getText().trim();
	}
	
	public String getCrocoExec() {
		// May be empty, since OK does not check this field.
		return crocoExecPath.getText().trim();
	}

	protected void onDialogClose()
	{
		// Same as cancel
		setVisible(false);
		exitStatus = cancelString;
	}

	/**
	 * Callers compare getExitStatus against okString and cancelString.
	 */
	public static final String okString = "OK";
	public static final String cancelString = "Cancel";
	public static final String pathSelectorString = "selectProjectFolder";
	public static final String crocoSelectorString = "selectCrocoBinary";
}
