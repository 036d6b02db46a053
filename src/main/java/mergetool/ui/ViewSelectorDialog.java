/*
 * Modal dialog that lists the views supplied by an iterator in a single-selection list and
 * preselects the first one. OK, the Enter key (through the default button) and a double click all
 * go through actionPerformed, which stores the chosen view's string and hides the dialog. Cancel
 * and closing the window store cancelString instead. Callers read the result with getSelectedView
 * once the dialog is hidden; until one of these paths runs, it is null.
 */
package mergetool.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog to select a view
 * 
 */
public class ViewSelectorDialog extends MTAbstractDialog implements ActionListener {

	/**
	 * GUI components
	 */
	private JButton okButton;
    private JButton cancelButton;
	private JList viewList;
	private DefaultListModel model = new DefaultListModel();
	/**
	 * Holds the toString of the chosen view after OK, or cancelString after Cancel or a window
	 * close.
	 */
	private String selectedView;
	private JScrollPane listScroller;
	
	/**
     * String constants used to define action commands
     */
    public static final String okString = "OK";
    public static final String cancelString = "Cancel";
        
    
    /**
     * Constructor
     * 
     * @param owner
     * @param viewIterator Iterator on views list
     */
    public ViewSelectorDialog(final Dialog owner, final Iterator viewIterator) {

        super(owner, "Choose View", true);
        
        // add elements to list model
        while (viewIterator.hasNext()){
        	// Drains the iterator completely, so the list shows every remaining element in
        	// iteration order.
        	model.addElement(viewIterator.next());
        }
          
		// create the JList
		viewList = new JList(model);
		viewList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		viewList.setLayoutOrientation(JList.VERTICAL);
		viewList.setVisibleRowCount(3);
		// Preselecting index 0 lets OK or Enter succeed without a click. If the iterator was
		// empty, there is nothing to select and OK does nothing.
		viewList.setSelectedIndex(0);
		// double click confirms the selection
		viewList.addMouseListener(new MouseAdapter() {
	        public void mouseClicked(MouseEvent e) {
	            if (e.getClickCount() == 2) {
	                // Builds a synthetic event carrying okString, so a double click follows the
	                // same null check and hiding as the OK button.
	                actionPerformed(new ActionEvent(this,
	                                                ActionEvent.ACTION_PERFORMED,
	                                                okString));
	            }
	        }
	    });
		
		// add the JList to a JScrollPane
		listScroller = new JScrollPane(viewList);
        listScroller.setPreferredSize(new Dimension(100, 80));

        //add to dialog
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(listScroller, BorderLayout.CENTER);
        cp.add(panel);
        cp.setPreferredSize(new Dimension(250, 100));

		/* BUTTONS */
		JPanel buttonPanel = new JPanel(new BorderLayout());

		// OK button
		okButton = new JButton("OK");
		okButton.setActionCommand(okString);
		okButton.addActionListener(this);
		// Pressing Enter anywhere in the dialog fires this button.
		getRootPane().setDefaultButton(okButton);
		buttonPanel.add(okButton, BorderLayout.EAST);

		// CANCEL button
		cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand(cancelString);
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton, BorderLayout.WEST);
		
        //buttons to dialog
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);        
		
		
        pack();
        setLocationRelativeTo(owner);

    }

    /**
     * Manages action events
     * 
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        
    	if (okString.equals(e.getActionCommand())) {
            Object sv = viewList.getSelectedValue();
            
            // With no selection, as with an empty list, the method returns before setVisible, so
            // the dialog stays open and selectedView keeps its old value.
            if(sv==null)
                return;
            
            this.selectedView = sv.toString();
        } else if (cancelString.equals(e.getActionCommand())) {
            this.selectedView = cancelString;
        }
        // Runs after OK with a selection, after Cancel, and for any other command; an unknown
        // command hides the dialog without changing selectedView.
        setVisible(false);            
    }

    /**
     * @return selected view
     */
    public String getSelectedView(){
    	return this.selectedView;
    }


    /**
     * 
     * Overriding of MTAbstractDialog method
     */
    protected void onDialogClose() {
        setVisible(false);
        // Closing the window reports the same result as pressing Cancel.
        this.selectedView = cancelString;
    }
}
