/*
 * Collects the merged view's name and one entry of LayoutAlgorithmSelectorDialog.availableLayouts.
 * On OK, actionPerformed puts the first failing check into message, testing an empty name before a
 * name already in use. If a check fails, it shows the message and keeps the dialog open; otherwise
 * the dialog hides with okString. Cancel and onDialogClose hide it with cancelString, which is
 * also the starting value, and the two getters give the trimmed name and the chosen layout's text.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mergetool.util.resources.Translator;

/**
 * Asks for the name of the merged view and the layout algorithm that places it. A name in use is
 * refused here, because the merge writes the view's traceability file before ProjectManager gets
 * to refuse the view itself.
 */
public class MergedViewDialog extends MTAbstractDialog implements ActionListener
{
	MergeTool mergeTool;
	String exitStatus;
	
	JPanel mainPanel = new JPanel();
	
	JLabel nameLabel = new JLabel();
	JTextField name = new JTextField();
	
	JLabel layoutLabel = new JLabel();
	/**
	 * The combo is filled from the shared list of layouts, so its first entry is the default when
	 * the user changes nothing.
	 */
	JComboBox layoutCombo = new JComboBox(LayoutAlgorithmSelectorDialog.availableLayouts);
	
	JButton buttonCancel = new JButton();
	JButton buttonOK = new JButton();
	
	public MergedViewDialog(MergeTool mergeTool, String title, boolean modal)
	{
		super(mergeTool.getFrame(), title, modal);
		
		this.mergeTool = mergeTool;
		exitStatus = cancelString;
		
		setPreferredSize(new Dimension(320, 170));
		setMaximumSize(new Dimension(320, 170));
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
		
		nameLabel.setText("Merged View Name:");
		nameLabel.setBounds( new Rectangle(20, 15, 150, 20));
		name.setBounds( new Rectangle(170, 15, 120, 20));
		
		layoutLabel.setText("Layout Algorithm:");
		layoutLabel.setBounds( new Rectangle(20, 45, 150, 20));
		layoutCombo.setEditable(false);
		layoutCombo.setBounds( new Rectangle(170, 45, 120, 20));
		
		buttonOK.setBounds( new Rectangle(50, 85, 85, 30));
		buttonOK.setText(okString);
		buttonOK.setActionCommand(okString);
		buttonOK.addActionListener(this);
		getRootPane().setDefaultButton(buttonOK);
		
		buttonCancel.setBounds( new Rectangle(165, 85, 85, 30));
		buttonCancel.setText(cancelString);
		buttonCancel.setActionCommand(cancelString);
		buttonCancel.addActionListener(this);
		
		mainPanel.add(nameLabel);
		mainPanel.add(name);
		mainPanel.add(layoutLabel);
		mainPanel.add(layoutCombo);
		mainPanel.add(buttonOK);
		mainPanel.add(buttonCancel);
		
		getContentPane().add(mainPanel);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (okString.equals(e.getActionCommand()))
		{
			String message = null;
			// The empty check comes first, so a blank or all-space name, trimmed to "", is refused
			// with invalidNameMessage and never looked up.
			if (!NewComponentDialog.isValidName(getComponentName()))
				message = NewComponentDialog.invalidNameMessage;
			else if (mergeTool.getProjectManager().existsComponent(getComponentName()))
				message = Translator.getString("ComponentAlreadyExists");
			
			// A non-null message means a check failed: the error box is shown, and return leaves
			// exitStatus and visibility as they were.
			if (message != null) {
				JOptionPane.showMessageDialog(this, message, 
						Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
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
	
	public String getExitStatus()
	{
		return exitStatus;
	}
	
	public String getComponentName() {
		// Trimmed, so the name checked in actionPerformed is the same one a caller gets back.
		return name.getText().trim();
	}
	
	public String getLayoutAlgorithm() {
		// The toString of the selected entry, which is the text shown in the combo.
		return layoutCombo.getSelectedItem().toString();
	}

	protected void onDialogClose()
	{
		// Same as cancel
		setVisible(false);
		// Also reached after a refused OK, so a name that failed the checks never comes back with
		// okString.
		exitStatus = cancelString;
	}

	public static final String okString = "OK";
	public static final String cancelString = "Cancel";
}
