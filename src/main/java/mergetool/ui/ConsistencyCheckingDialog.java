/*
 * Collects the settings for a consistency check run: which rules to apply, the path of the
 * external binary held in crocoExecPath, the .rml output file, whether to keep that file and,
 * under the Knowledge colour interpretation, whether to filter refuted and disputed elements. The
 * constructor builds a fixed-size, absolutely positioned form through init, prefilled from the
 * project manager and the current document. actionPerformed validates OK presses and fills the
 * path fields from file choosers. A caller shows the dialog, checks getExitStatus for okString,
 * then reads the getters. The rule choice is taken from each ConsistencyRule's isOn flag in the
 * shared Vector, not from the table's selection.
 */
package mergetool.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

import mergetool.logic.entities.ConsistencyRule;
import mergetool.util.resources.Translator;

public class ConsistencyCheckingDialog extends MTAbstractDialog implements ActionListener
{
	MergeTool mergeTool;
	/**
	 * Holds okString or cancelString. It starts as cancelString, so a dialog closed from the title
	 * bar reports cancel, because that close disposes the window without calling onDialogClose.
	 */
	String exitStatus;
	/**
	 * Elements must be ConsistencyRule, or the casts in actionPerformed and getSelectedRules
	 * throw. The same Vector is handed to the table model and read back through isOn.
	 */
	Vector rules;
	
    /* For the Combo Box */
    static final String YES       = "Yes";
    static final String NO        = "No";
    /**
     * One item array is shared by all three combos. The getters compare the selected item with
     * YES, so NO reads as false.
     */
    String[] yesNoOption = { YES, NO };

	JPanel mainPanel = new JPanel();
	
	JLabel rulesLabel = new JLabel();
	JTable rulesTable = new JTable();
	JScrollPane tableScroller = new JScrollPane(rulesTable);
	
	JLabel crocoLabel = new JLabel();
	JTextField crocoExecPath = new JTextField();
	JButton crocoSelectorButton = new JButton();
	
	JLabel rmlLabel = new JLabel();
	JTextField rmlFilePath = new JTextField();
	JButton rmlSelectorButton = new JButton();
	
	JLabel keepRmlLabel = new JLabel();
    JComboBox keepRmlCombo = new JComboBox(yesNoOption);
	
	JLabel filterLabel = new JLabel();
    JComboBox refutedCombo = new JComboBox(yesNoOption);
    JLabel sepLabel = new JLabel();
    JComboBox disputedCombo = new JComboBox(yesNoOption);

	JButton buttonCancel = new JButton();
	JButton buttonOK = new JButton();
	
	public ConsistencyCheckingDialog(MergeTool mergeTool, 
			String title, Vector r, boolean modal)
	{
		super(mergeTool.getFrame(), title, modal);
		
		this.mergeTool = mergeTool;
		exitStatus = cancelString;
		rules = r;
		
		// The fixed 470 by 480 size matches the hard-coded bounds in init. Resizing is turned off
		// because the null layout would not reflow.
		setPreferredSize(new Dimension(470, 480));
		setMaximumSize(new Dimension(470, 480));
		setResizable(false);
		
		try
		{
			// Dispose the dialog when its window is closed
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			// If init throws, the centring and pack below are skipped and the trace is only
			// printed.
			init();
			
			// Centralize dialog relative to the frame window
			setLocationRelativeTo(mergeTool.getFrame());
			
			// This makes the GUI look good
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
		// With a null layout, each component below needs explicit setBounds, or it has zero size
		// and does not show.
		mainPanel.setLayout(null);
	
		rulesLabel.setText("Select Consistency Rules: "); 
		rulesLabel.setBounds( new Rectangle(20, 10, 300, 25));
		
		// The model is given the rules Vector itself. The getColumn calls below assume it reports
		// at least two columns.
		rulesTable.setModel(new TableValues(rules));  //this is the data table model.
		rulesTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// The selection colour equals the normal background, so selecting a row leaves no visible
		// highlight. Which rules apply is read from isOn instead.
		rulesTable.setSelectionBackground(rulesTable.getBackground());
		
		// Column 1 shrinks to its content, while column 0 keeps at least 280 of the 430-pixel
		// scroller width.
		TableColumn tc = rulesTable.getColumnModel().getColumn(1);
		tc.sizeWidthToFit();
		
		tc = rulesTable.getColumnModel().getColumn(0);
		tc.setMinWidth(280);
		
		tableScroller.setBounds( new Rectangle(20, 40, 430, 235));
		
		crocoLabel.setText("CrocoPat Binary: "); 
		crocoLabel.setBounds( new Rectangle(20, 285, 150, 20));
		
		// This is prefilled from the project settings. An empty value is caught by the OK check.
		crocoExecPath.setText(mergeTool.getProjectManager().getcrocoExec());
		crocoExecPath.setBounds( new Rectangle(140, 285, 250, 20));
		
		crocoSelectorButton.setBounds( new Rectangle(400, 285, 45, 20));
		crocoSelectorButton.setText(".  .  .");
		crocoSelectorButton.setActionCommand(crocoSelectorString);
		crocoSelectorButton.addActionListener(this);
		
		rmlLabel.setText("RML File:"); 
		rmlLabel.setBounds( new Rectangle(20, 310, 150, 20));
		
		String rmlName = mergeTool.getCurrentDocument().getComponentName();
		// The default output path comes from the current document's component name with the rml
		// extension, so a current document must exist when the dialog is built.
		rmlFilePath.setText(mergeTool.getProjectManager().getAbsolutePath(rmlName, "rml"));
		rmlFilePath.setBounds( new Rectangle(140, 310, 250, 20));
		
		rmlSelectorButton.setBounds( new Rectangle(400, 310, 45, 20));
		rmlSelectorButton.setText(".  .  .");
		rmlSelectorButton.setActionCommand(rmlSelectorString);
		rmlSelectorButton.addActionListener(this);
		
		keepRmlLabel.setText("Keep RML?");
		keepRmlLabel.setBounds( new Rectangle(20, 335, 150, 20));
		
        keepRmlCombo.setMaximumRowCount(2);
        keepRmlCombo.setEditable(false);
        keepRmlCombo.setBounds(new Rectangle(140, 335, 55, 20));
        keepRmlCombo.setSelectedItem(YES);
        
		filterLabel.setText("Filter Refuted / Disputed Elements?");
		filterLabel.setBounds( new Rectangle(20, 360, 250, 20));
		
        refutedCombo.setMaximumRowCount(2);
        refutedCombo.setEditable(false);
        refutedCombo.setBounds(new Rectangle(270, 360, 55, 20));
        // Refuted filtering defaults to YES only under the Knowledge interpretation, while
        // disputed filtering always defaults to NO.
        if(mergeTool.getProjectManager().getColorInterpretation().equals("Knowledge"))
        	refutedCombo.setSelectedItem(YES);
        else
        	refutedCombo.setSelectedItem(NO);
        
        sepLabel.setText("/");
        sepLabel.setBounds( new Rectangle(335, 360, 15, 20));
        
        disputedCombo.setMaximumRowCount(2);
        disputedCombo.setEditable(false);
        disputedCombo.setBounds(new Rectangle(350, 360, 55, 20));
        disputedCombo.setSelectedItem(NO);
        
        // Outside Knowledge the filter controls are hidden but keep their defaults of NO and NO,
        // so filterRefuted and filterDisputed both return false.
        if (!mergeTool.getProjectManager().getColorInterpretation().equals("Knowledge")){
        	filterLabel.setVisible(false);
        	refutedCombo.setVisible(false);
        	sepLabel.setVisible(false);
            disputedCombo.setVisible(false);
        }
          		
		buttonOK.setBounds( new Rectangle(135, 410, 85, 30));
		buttonOK.setText(okString);
		buttonOK.setActionCommand(okString);
		buttonOK.addActionListener(this);
		// Enter anywhere in the dialog fires OK and its validation.
		getRootPane().setDefaultButton(buttonOK);
		
		buttonCancel.setBounds( new Rectangle(250, 410, 85, 30));
		buttonCancel.setText(cancelString);
		buttonCancel.setActionCommand(cancelString);
		buttonCancel.addActionListener(this);
		
		mainPanel.add(rulesLabel);
		mainPanel.add(tableScroller);
		mainPanel.add(crocoLabel);
		mainPanel.add(crocoExecPath);
		mainPanel.add(crocoSelectorButton);
		mainPanel.add(rmlLabel);
		mainPanel.add(rmlFilePath);
		mainPanel.add(rmlSelectorButton);
		mainPanel.add(keepRmlLabel);
		mainPanel.add(keepRmlCombo);
		mainPanel.add(filterLabel);
		mainPanel.add(refutedCombo);
		mainPanel.add(sepLabel);
		mainPanel.add(disputedCombo);
		mainPanel.add(buttonOK);
		mainPanel.add(buttonCancel);
		
		getContentPane().add(mainPanel);
		tableScroller.requestFocus();
	}
	
	/**
	 * Dispatches on the action command. OK runs the checks below in order and stops at the first
	 * failure, leaving the dialog open and exitStatus unchanged. The two selector commands only
	 * refill a text field.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (okString.equals(e.getActionCommand()))
		{
			// check if at least one rule was selected
			boolean atLeastOne = false;
			// Every rule is scanned rather than the table selection, because the choice is stored
			// in each rule's isOn flag.
			for(int i = 0; i < rules.size(); i++) {
				ConsistencyRule rule = (ConsistencyRule) rules.get(i);
				if(rule.isOn()) {
					atLeastOne = true;
				}
			}
			
			if(atLeastOne == false) {
				JOptionPane.showMessageDialog(this,
								"You must select at least one rule.", 
								Translator.getString("Title"),
								JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if (crocoExecPath.getText().equals("")) {
				JOptionPane.showMessageDialog(this,
						"You must specify the path to CrocoPat executable binary.", 
						Translator.getString("Title"),
						JOptionPane.ERROR_MESSAGE);
					return;

			}
			
			if (rmlFilePath.getText().equals("")) {
				JOptionPane.showMessageDialog(this,
						"You must specify an RML output file.", 
						Translator.getString("Title"),
						JOptionPane.ERROR_MESSAGE);
					return;

			}
			
			// Only the binary is checked for existence. The .rml path names an output file, so it
			// is not required to exist.
			File file = new File(crocoExecPath.getText());
			if (!file.exists()) {
				JOptionPane.showMessageDialog(this,
						"The specified CrocoPat binary does not exist.", 
						Translator.getString("Title"),
						JOptionPane.ERROR_MESSAGE);
					return;

			}
			
            // All checks passed, so the dialog hides and records OK for getExitStatus.
            setVisible(false);
            exitStatus = okString;
		}
		else if (cancelString.equals(e.getActionCommand()))
		{
			setVisible(false);
			exitStatus = cancelString;
		} else if (crocoSelectorString.equals(e.getActionCommand())) {
			// Choose the CrocoPat Executable
			
			JFileChooser selector = new JFileChooser();
			// The chooser opens at the current text, so browsing starts from the configured
			// binary.
			selector.setSelectedFile(new File(crocoExecPath.getText()));
			selector.setFileSelectionMode(JFileChooser.FILES_ONLY);
			
			int result = selector.showDialog(this, "Select CrocoPat Executable");
			// Cancelling the chooser leaves the field as it was.
			if (result == JFileChooser.CANCEL_OPTION) {
				return;
			}
			
			crocoExecPath.setText(selector.getSelectedFile().getAbsolutePath());
			
		} else if (rmlSelectorString.equals(e.getActionCommand())) {
				JFileChooser selector = new JFileChooser();
				selector.setSelectedFile(new File(
						rmlFilePath.getText()));
				
				// Directories pass the filter so the user can navigate. Files match .rml
				// case-insensitively, so OUT.RML is listed.
				selector.setFileFilter(new FileFilter()
					{
						public boolean accept(File file)
						{
							return file.isDirectory() || 
									file.getName().toLowerCase().endsWith(".rml");
						}
						
						public String getDescription()
						{
							return "RML File (.rml)";
						}
					});
					
				int result = selector.showDialog(this, "Select RML Output File");
				if (result == JFileChooser.CANCEL_OPTION) {
					return;
				}
				
				// The stored path is absolute, even if the field held a relative one before.
				rmlFilePath.setText(selector.getSelectedFile().getAbsolutePath());
		}
	}
	
	public String getExitStatus()
	{
		return exitStatus;
	}

	/**
	 * Escape, routed here by MTAbstractDialog, behaves like Cancel.
	 */
	protected void onDialogClose()
	{
		// Same as cancel
		setVisible(false);
        exitStatus = cancelString;
	}
	
	/**
	 * Returns a new Vector of the rules whose isOn is true, in their original order. After OK has
	 * succeeded it holds at least one rule.
	 */
	public Vector getSelectedRules() {
		Vector vec = new Vector();
		for (int i = 0; i < rules.size(); i++) {
			ConsistencyRule rule = (ConsistencyRule) rules.get(i);
			if(rule.isOn()) {
				vec.addElement(rule);
			}
		}
	
		return vec;
	}
	
	public String getCrocoExecPath() {
		return this.crocoExecPath.getText();
	}
	
	public String getRmlFilePath() {
		return this.rmlFilePath.getText();
	}
	
	public boolean keepRML() {
		// Compares the displayed item with YES. The combo is not editable and holds only YES and
		// NO, so the result reflects that choice alone.
		return keepRmlCombo.getSelectedItem().toString().equals(YES);
	}
	
	public boolean filterRefuted() {
		return refutedCombo.getSelectedItem().toString().equals(YES);
	}
	
	public boolean filterDisputed() {
		return disputedCombo.getSelectedItem().toString().equals(YES);
	}

	/**
	 * These action commands double as button labels, and okString and cancelString also serve as
	 * the exit status values.
	 */
	public static final String okString = "OK";
	public static final String cancelString = "Cancel";
	public static final String crocoSelectorString = "selectCrocoBinary";
	public static final String rmlSelectorString = "selectRmlOutputFile";
}
