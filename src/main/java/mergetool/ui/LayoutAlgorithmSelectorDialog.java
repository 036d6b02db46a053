/*
 * Offers a modal single-choice list of layout names and records the user's pick. OK, Enter or a
 * double-click stores the selected name, while Cancel or Escape stores cancelString. A caller
 * reads getSelectedLayout once the dialog is hidden and compares it with cancelString.
 */
package mergetool.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class LayoutAlgorithmSelectorDialog extends MTAbstractDialog implements ActionListener {
	
	/**
	 * These display names are returned verbatim by getSelectedLayout. None of them equals
	 * cancelString, so a cancel cannot be mistaken for a layout.
	 */
	public static final String[] availableLayouts = {"Simple Circle", "Spring Embedded", "Sugiyama", "Radial Tree"};
	
	private JButton okButton;
	private JButton cancelButton;
	private JList layoutList;
	private DefaultListModel model = new DefaultListModel();
	/**
	 * This is null until OK, Cancel or Escape sets it. Closing from the title bar uses JDialog's
	 * default hide and keeps the previous value.
	 */
	private String selectedLayout;
	private JScrollPane listScroller;
	
	public LayoutAlgorithmSelectorDialog(MergeTool mergeTool) {
		super(mergeTool.getFrame(), "Choose Layout Algorithm", true);
		
		for (int i =0; i < availableLayouts.length; i++) {
			model.addElement(availableLayouts[i]);
		}
		
		layoutList = new JList(model);
		layoutList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		layoutList.setLayoutOrientation(JList.VERTICAL);
		layoutList.setVisibleRowCount(3);
		// The first entry is preselected, so OK works at once.
		layoutList.setSelectedIndex(0);
		layoutList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				 if (e.getClickCount() == 2) {
			         // A double-click takes the same OK path, including its guard for an empty
			         // selection.
			         actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, okString));
			      }
			}
		});
		listScroller = new JScrollPane(layoutList);
		listScroller.setPreferredSize(new Dimension(100, 80));
		
		getContentPane().setLayout(new BorderLayout());
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		mainPanel.add(listScroller, BorderLayout.CENTER);
		
		getContentPane().add(mainPanel);
		getContentPane().setPreferredSize(new Dimension(250, 100));
		
		JPanel buttonPanel = new JPanel(new BorderLayout());
		
		okButton = new JButton("OK");
		okButton.setActionCommand(okString);
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		buttonPanel.add(okButton, BorderLayout.EAST);
		
		cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand(cancelString);
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton, BorderLayout.WEST);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Centralize dialog relative to the frame window
		setLocationRelativeTo(mergeTool.getFrame());
		
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		if (okString.equals(e.getActionCommand())) {
			// With no entry selected, OK waits for one.
			if (layoutList.getSelectedValue() == null) return;
			selectedLayout = layoutList.getSelectedValue().toString();
		} else if (cancelString.equals(e.getActionCommand())) {
			this.selectedLayout = cancelString;
		}
		// Both OK and Cancel hide the dialog once selectedLayout has been set.
		setVisible(false);
	}

	public String getSelectedLayout() {
		return selectedLayout;
	}

	@Override
	protected void onDialogClose() {
		setVisible(false);
		this.selectedLayout = cancelString;

	}

	public static final String okString = "OK";
	public static final String cancelString = "Cancel";
}
