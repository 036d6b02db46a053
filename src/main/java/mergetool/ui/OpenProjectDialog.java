/*
 * Asks for an existing project file, with a browse button whose chooser lists only folders and
 * .ivu files. actionPerformed dispatches on the action command: OK accepts only when isProjectFile
 * holds for the trimmed path, Cancel hides with the cancel status, and browsing writes the chosen
 * absolute path into the field. The caller shows the dialog and reads getProjectFile once
 * getExitStatus equals okString.
 */
package mergetool.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import mergetool.util.resources.Translator;

/**
 * Asks for the .ivu file of the project to open. After OK the caller reads getProjectFile.
 */
public class OpenProjectDialog extends MTAbstractDialog implements ActionListener
{
	MergeTool mergeTool;
	/**
	 * Starts as cancelString; only a passing OK sets okString.
	 */
	String exitStatus;
	
	JPanel mainPanel = new JPanel();
	
	JLabel fileLabel = new JLabel();
	JTextField projectFile = new JTextField();
	JButton fileSelectorButton = new JButton();
	
	JButton buttonCancel = new JButton();
	JButton buttonOK = new JButton();
	
	public OpenProjectDialog(MergeTool mergeTool, String title, boolean modal)
	{
		super(mergeTool.getFrame(), title, modal);
		
		this.mergeTool = mergeTool;
		exitStatus = cancelString;
		
		// pack settles on this fixed size; the OK and Cancel buttons end at y 85, inside it.
		setPreferredSize(new Dimension(470, 140));
		setMaximumSize(new Dimension(470, 140));
		setResizable(false);
		
		try
		{
			// Dispose the dialog when its window is closed
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			// init declares Exception; the catch prints it instead of failing construction.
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
		// No layout manager, so each component shows only through the bounds set below.
		mainPanel.setLayout(null);
		
		fileLabel.setText("Project File:");
		fileLabel.setBounds( new Rectangle(20, 15, 120, 20));
		projectFile.setBounds( new Rectangle(140, 15, 250, 20));
		
		fileSelectorButton.setBounds( new Rectangle(400, 15, 45, 20));
		fileSelectorButton.setText(".  .  .");
		fileSelectorButton.setActionCommand(fileSelectorString);
		fileSelectorButton.addActionListener(this);
		
		buttonOK.setBounds( new Rectangle(135, 55, 85, 30));
		buttonOK.setText(okString);
		buttonOK.setActionCommand(okString);
		buttonOK.addActionListener(this);
		// Enter presses OK and goes through the same file check.
		getRootPane().setDefaultButton(buttonOK);
		
		buttonCancel.setBounds( new Rectangle(250, 55, 85, 30));
		buttonCancel.setText(cancelString);
		buttonCancel.setActionCommand(cancelString);
		buttonCancel.addActionListener(this);
		
		mainPanel.add(fileLabel);
		mainPanel.add(projectFile);
		mainPanel.add(fileSelectorButton);
		mainPanel.add(buttonOK);
		mainPanel.add(buttonCancel);
		
		getContentPane().add(mainPanel);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (okString.equals(e.getActionCommand()))
		{
			// Only an existing .ivu file is let through; anything else keeps the dialog open.
			if (!isProjectFile(new File(getProjectFile()))) {
				JOptionPane.showMessageDialog(this,
						"The project file must be an existing .ivu file.", 
						Translator.getString("Title"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			setVisible(false);
			// Set in the same event after hiding, so a caller resuming from a modal show sees
			// okString.
			exitStatus = okString;
		}
		else if (cancelString.equals(e.getActionCommand()))
		{
			setVisible(false);
			exitStatus = cancelString;
		}
		else if (fileSelectorString.equals(e.getActionCommand()))
		{
			JFileChooser selector = new JFileChooser();
			// Seeds the chooser with the typed path so browsing starts from it.
			selector.setSelectedFile(new File(getProjectFile()));
			selector.setFileFilter(new FileFilter()
				{
					public boolean accept(File file)
					{
						// Folders must pass the filter too, or the user could not open them to
						// reach a file further down.
						return file.isDirectory() || isProjectFile(file);
					}
					
					public String getDescription()
					{
						return "Project File (.ivu)";
					}
				});
			
			if (selector.showDialog(this, "Select Project File") != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// OK still checks this path, since the field stays editable after browsing.
			projectFile.setText(selector.getSelectedFile().getAbsolutePath());
		}
	}
	
	private static boolean isProjectFile(File file)
	{
		// The extension test ignores case, so "Shop.IVU" passes, while a folder named "x.ivu"
		// fails isFile.
		return file.isFile() && file.getName().toLowerCase().endsWith(".ivu");
	}
	
	public String getExitStatus()
	{
		return exitStatus;
	}
	
	public String getProjectFile() {
		// Trimmed, so spaces typed around the path do not defeat the file check.
		return projectFile.getText().trim();
	}

	protected void onDialogClose()
	{
		// Same as cancel
		setVisible(false);
		exitStatus = cancelString;
	}

	/**
	 * Action commands that also serve as the exit status values.
	 */
	public static final String okString = "OK";
	public static final String cancelString = "Cancel";
	public static final String fileSelectorString = "selectProjectFile";
}
