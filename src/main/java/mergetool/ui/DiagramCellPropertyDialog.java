/*
 * Shows a graph cell's name, its kind (View for a vertex, Mapping otherwise) and, for vertices
 * only, its naming priority, and validates the priority when OK is pressed. Nothing is written
 * back to the cell. A caller checks getExitStatus for okString and then reads getComponentName and
 * getpriority as raw text.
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

import mergetool.core.MTGraph;
import mergetool.core.MTUserObject;
import mergetool.util.resources.Translator;

import org.jgraph.graph.DefaultGraphCell;

public class DiagramCellPropertyDialog extends MTAbstractDialog implements ActionListener
{
	MergeTool mergeTool;
	MTGraph graph;
	DefaultGraphCell cell;
	/**
	 * Starts as cancelString, so closing the dialog from the title bar reports cancel.
	 */
	String exitStatus;
	
	JPanel mainPanel = new JPanel();
	
	JLabel nameLabel = new JLabel();
	JTextField name = new JTextField();
	
	JLabel typeLabel = new JLabel();
	
	JLabel priorityLabel = new JLabel();
	JTextField priority = new JTextField();
	
	JButton buttonCancel = new JButton();
	JButton buttonOK = new JButton();
	
	public DiagramCellPropertyDialog(MergeTool mergeTool, 
			String title, boolean modal, MTGraph graph, 
				DefaultGraphCell cell)
	{
		super(mergeTool.getFrame(), title, modal);
		
		this.mergeTool = mergeTool;
		this.graph = graph;
		this.cell = cell;
		
		exitStatus = cancelString;
		
		// The fixed size fits the absolute bounds set in init.
		setPreferredSize(new Dimension(220, 180));
		setMaximumSize(new Dimension(220, 180));
		setResizable(false);
		
		try
		{
			// Dispose the dialog when its window is closed
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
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
		mainPanel.setLayout(null);
	
		// The cell's user object must be an MTUserObject or this cast throws, and the constructor
		// only prints that exception.
		MTUserObject userObject = (MTUserObject) cell.getUserObject();
		
		nameLabel.setText("Name: "); 
		nameLabel.setBounds( new Rectangle(30, 5, 50, 25));
		
		// A missing value property shows as an empty name.
		name.setText(userObject.getProperty("value") == null ? "" : 
			userObject.getProperty("value").toString());
		name.setBounds( new Rectangle(80, 5, 100, 25));
		
		typeLabel.setText("Type: " + (graph.isVertex(cell) ? 
					"<View>" : "<Mapping>") );
		typeLabel.setBounds( new Rectangle(30, 40, 160, 25));
		
		priorityLabel.setText("Naming priority:");
		priorityLabel.setBounds( new Rectangle(30, 75, 120, 25));
		
		// A missing priority shows the literal text null. If a vertex keeps that text, OK rejects
		// it as not an integer, so the field must be cleared or changed first.
		priority.setText(userObject.getProperty("priority") == null ? "null" : 
				userObject.getProperty("priority").toString());
		priority.setBounds( new Rectangle(145, 75, 30, 25));
		
		// Mappings have no naming priority. The field is disabled and reads N/A, which OK does not
		// validate and getpriority returns as is.
		if(graph.isVertex(cell) == false) {
			priorityLabel.setEnabled(false);
			priority.setEnabled(false);
			priority.setText("N/A");
		}
		
		buttonOK.setBounds( new Rectangle(20, 110, 85, 30));
		buttonOK.setText(okString);
		buttonOK.setActionCommand(okString);
		buttonOK.addActionListener(this);
		getRootPane().setDefaultButton(buttonOK);
		
		buttonCancel.setBounds( new Rectangle(120, 110, 85, 30));
		buttonCancel.setText(cancelString);
		buttonCancel.setActionCommand(cancelString);
		buttonCancel.addActionListener(this);
		
		mainPanel.add(nameLabel);
		mainPanel.add(name);
		mainPanel.add(typeLabel);
		mainPanel.add(priorityLabel);
		mainPanel.add(priority);
		mainPanel.add(buttonOK);
		mainPanel.add(buttonCancel);
		
		getContentPane().add(mainPanel);
		name.requestFocus();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (okString.equals(e.getActionCommand()))
		{
			int priorityNumber = 0;
			// Only vertices with non-empty text are checked, so an empty field passes.
			// priorityNumber is used only for this check and is not stored.
			if(graph.isVertex(cell) == true && priority.getText().equals("") == false) {
				try {
					priorityNumber = Integer.parseInt(priority.getText());
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this,
									"Naming priority must be an integer.", 
									Translator.getString("Title"),
									JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// For example, 3 passes while 0 or -2 are refused. After either error message the
				// dialog stays open.
				if(priorityNumber <= 0) {
					JOptionPane.showMessageDialog(this,
							"Naming priority must be a positive integer.", 
							Translator.getString("Title"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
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
		return name.getText();
	}
	
	public String getpriority() {
		return priority.getText();
	}

	/**
	 * Escape, routed here by the base class, acts as Cancel.
	 */
	protected void onDialogClose()
	{
		// Same as cancel
		setVisible(false);
        exitStatus = cancelString;
	}

	public static final String okString = "OK";
	public static final String cancelString = "Cancel";
}
