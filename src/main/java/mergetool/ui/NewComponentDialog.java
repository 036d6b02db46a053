/*
 * Collects a new component's type and name, plus the extra values its type needs, and shares its
 * name rule and error message with the other component dialogs. Changing the type fires
 * typeChangedString, which re-runs enableFields so that only that type's rows can be used. The two
 * "..." buttons open ViewSelectorDialog through selectView to fill the read-only view fields. OK
 * checks the name and, for a mapping, both views before hiding with okString; the getters then
 * give the choices, with the name trimmed.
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

import mergetool.util.MTConstants;
import mergetool.util.resources.Translator;

/**
 * Asks for the type and name of a new project component: a view, a mapping with its source and
 * target views, or an interconnection diagram with its type. A name already in use is left to
 * ProjectManager, which refuses it when the component is inserted.
 */
public class NewComponentDialog extends MTAbstractDialog implements ActionListener
{
	MergeTool mergeTool;
	String exitStatus;
	
	JPanel mainPanel = new JPanel();
	
	JLabel typeLabel = new JLabel();
	/**
	 * The three entries are the VIEW, MAPPING and DIAGRAM constants, so getSelectedType returns
	 * one of them and can be compared with equals.
	 */
	JComboBox typeCombo = new JComboBox(new String[] {VIEW, MAPPING, DIAGRAM});
	
	JLabel nameLabel = new JLabel();
	JTextField name = new JTextField();
	
	JLabel sourceLabel = new JLabel();
	JTextField sourceView = new JTextField();
	JButton sourceSelectorButton = new JButton();
	
	JLabel targetLabel = new JLabel();
	JTextField targetView = new JTextField();
	JButton targetSelectorButton = new JButton();
	
	JLabel diagramTypeLabel = new JLabel();
	JComboBox diagramTypeCombo = new JComboBox(new String[] {MTConstants.DIAGRAM_STRUC, MTConstants.DIAGRAM_BEHAV});
	
	JButton buttonCancel = new JButton();
	JButton buttonOK = new JButton();
	
	public NewComponentDialog(MergeTool mergeTool, String title, boolean modal)
	{
		super(mergeTool.getFrame(), title, modal);
		
		this.mergeTool = mergeTool;
		exitStatus = cancelString;
		
		setPreferredSize(new Dimension(400, 260));
		setMaximumSize(new Dimension(400, 260));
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
		
		typeLabel.setText("Type:");
		typeLabel.setBounds( new Rectangle(20, 10, 110, 20));
		typeCombo.setEditable(false);
		typeCombo.setBounds( new Rectangle(130, 10, 190, 20));
		// A combo box fires its action event when the selection changes, and this command lets
		// actionPerformed route that event to enableFields.
		typeCombo.setActionCommand(typeChangedString);
		typeCombo.addActionListener(this);
		
		nameLabel.setText("Name:");
		nameLabel.setBounds( new Rectangle(20, 40, 110, 20));
		name.setBounds( new Rectangle(130, 40, 190, 20));
		
		// The views are only chosen from the project's list, never typed.
		sourceLabel.setText("Source View:");
		sourceLabel.setBounds( new Rectangle(20, 70, 110, 20));
		// Not editable, so the only way to fill the field is selectView; an empty field means no
		// view has been chosen yet.
		sourceView.setEditable(false);
		sourceView.setBounds( new Rectangle(130, 70, 190, 20));
		sourceSelectorButton.setBounds( new Rectangle(330, 70, 45, 20));
		sourceSelectorButton.setText(".  .  .");
		sourceSelectorButton.setActionCommand(sourceSelectorString);
		sourceSelectorButton.addActionListener(this);
		
		targetLabel.setText("Target View:");
		targetLabel.setBounds( new Rectangle(20, 100, 110, 20));
		targetView.setEditable(false);
		targetView.setBounds( new Rectangle(130, 100, 190, 20));
		targetSelectorButton.setBounds( new Rectangle(330, 100, 45, 20));
		targetSelectorButton.setText(".  .  .");
		targetSelectorButton.setActionCommand(targetSelectorString);
		targetSelectorButton.addActionListener(this);
		
		diagramTypeLabel.setText("Diagram Type:");
		diagramTypeLabel.setBounds( new Rectangle(20, 130, 110, 20));
		diagramTypeCombo.setEditable(false);
		diagramTypeCombo.setBounds( new Rectangle(130, 130, 190, 20));
		
		buttonOK.setBounds( new Rectangle(95, 175, 85, 30));
		buttonOK.setText(okString);
		buttonOK.setActionCommand(okString);
		buttonOK.addActionListener(this);
		getRootPane().setDefaultButton(buttonOK);
		
		buttonCancel.setBounds( new Rectangle(210, 175, 85, 30));
		buttonCancel.setText(cancelString);
		buttonCancel.setActionCommand(cancelString);
		buttonCancel.addActionListener(this);
		
		mainPanel.add(typeLabel);
		mainPanel.add(typeCombo);
		mainPanel.add(nameLabel);
		mainPanel.add(name);
		mainPanel.add(sourceLabel);
		mainPanel.add(sourceView);
		mainPanel.add(sourceSelectorButton);
		mainPanel.add(targetLabel);
		mainPanel.add(targetView);
		mainPanel.add(targetSelectorButton);
		mainPanel.add(diagramTypeLabel);
		mainPanel.add(diagramTypeCombo);
		mainPanel.add(buttonOK);
		mainPanel.add(buttonCancel);
		
		getContentPane().add(mainPanel);
		// Called once here so the rows match the first entry, View, before any type change: the
		// mapping and diagram rows start disabled.
		enableFields();
	}
	
	/**
	 * Only the rows that belong to the selected type can be used.
	 */
	private void enableFields()
	{
		boolean mapping = MAPPING.equals(getSelectedType());
		// Only labels and buttons are switched; the view fields are read-only anyway and keep any
		// chosen view when another type is picked.
		sourceLabel.setEnabled(mapping);
		sourceSelectorButton.setEnabled(mapping);
		targetLabel.setEnabled(mapping);
		targetSelectorButton.setEnabled(mapping);
		
		boolean diagram = DIAGRAM.equals(getSelectedType());
		diagramTypeLabel.setEnabled(diagram);
		diagramTypeCombo.setEnabled(diagram);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (okString.equals(e.getActionCommand()))
		{
			if (!isValidName(getComponentName())) {
				refuse(invalidNameMessage);
				return;
			}
			
			// Only a Mapping needs both views; a View or a diagram passes with the fields empty or
			// still holding views chosen while Mapping was selected.
			if (MAPPING.equals(getSelectedType()) && 
					(getSourceViewName().equals("") || getTargetViewName().equals(""))) {
				refuse("A mapping needs both a source and a target view.");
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
		else if (typeChangedString.equals(e.getActionCommand()))
		{
			enableFields();
		}
		else if (sourceSelectorString.equals(e.getActionCommand()))
		{
			selectView(sourceView);
		}
		else if (targetSelectorString.equals(e.getActionCommand()))
		{
			selectView(targetView);
		}
	}
	
	/**
	 * Shows the project's views and puts the chosen one into the field; a cancelled choice leaves
	 * the field as it was.
	 */
	private void selectView(JTextField field)
	{
		// The list of views is asked from ProjectManager on each click rather than kept in the
		// dialog.
		ViewSelectorDialog selector = new ViewSelectorDialog(this, 
				mergeTool.getProjectManager().getProjectViews());
		selector.setVisible(true);
		
		String view = selector.getSelectedView();
		// A null result and the selector's cancelString both count as no choice.
		if (view != null && !view.equals(ViewSelectorDialog.cancelString)) {
			field.setText(view);
		}
	}
	
	private void refuse(String message)
	{
		// Shows a modal error box over this dialog; the OK branch returns after it, so the user
		// can correct the input.
		JOptionPane.showMessageDialog(this, message, 
				Translator.getString("Title"), JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * A component or project name must not be empty.
	 */
	static boolean isValidName(String name)
	{
		// Callers here pass trimmed text from getComponentName, getCloneName or getMappingName, so
		// a name made only of spaces fails too.
		return !name.equals("");
	}
	
	public String getExitStatus()
	{
		return exitStatus;
	}
	
	public String getSelectedType() {
		return typeCombo.getSelectedItem().toString();
	}
	
	public String getComponentName() {
		return name.getText().trim();
	}
	
	public String getSourceViewName() {
		// Not trimmed; the text is set only by selectView, from the selector's result.
		return sourceView.getText();
	}
	
	public String getTargetViewName() {
		return targetView.getText();
	}
	
	public String getDiagramType() {
		// Returns the chosen diagram type even when the type is not DIAGRAM, since the combo is
		// only disabled, never cleared.
		return diagramTypeCombo.getSelectedItem().toString();
	}

	protected void onDialogClose()
	{
		// Same as cancel
		setVisible(false);
		// Also taken after a refused OK, so invalid input never leaves with okString.
		exitStatus = cancelString;
	}

	/** The component types, as FileNew compares them. */
	public static final String VIEW = "View";
	public static final String MAPPING = "Mapping";
	public static final String DIAGRAM = "Interconnection Diagram";
	
	/**
	 * Package-private and shared with CloneAndEvolveDialog and MergedViewDialog, which show it for
	 * the same failed check.
	 */
	static final String invalidNameMessage = "The name must not be empty.";
	
	public static final String okString = "OK";
	public static final String cancelString = "Cancel";
	/**
	 * Action commands for the type combo and the two selector buttons; each must differ from the
	 * others and from OK and Cancel, or actionPerformed would route the event to the wrong branch.
	 */
	public static final String typeChangedString = "typeChanged";
	public static final String sourceSelectorString = "selectSourceView";
	public static final String targetSelectorString = "selectTargetView";
}
