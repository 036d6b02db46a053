package mergetool.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *  Shows a text document
 * 
 */
public class ShowTextDialog extends MTAbstractDialog implements ActionListener {

    /**
     * Reference to MergeTool
     */
    MergeTool mergetool;
    
    /**
     * Dialog exit status
     */
    String exitStatus;

    /**
     * GUI components
     */
    JPanel mainPanel = new JPanel();
    JTextArea textArea = new JTextArea();
    JScrollPane textScroller = new JScrollPane(textArea);
    JButton buttonOK = new JButton();
    
    
    /**
     * String constants used to define action commands
     */
    public static final String okString = "OK";
    public static final String cancelString = "Cancel";


    /**
     * Constructor
     * 
     * @param mergetool Reference to MergeTool
     * @param title
     * @param text
     * @param modal
     */
    public ShowTextDialog(MergeTool mergetool, String title, String text, boolean modal) {

        super(mergetool.getFrame(), title, modal);
        this.mergetool = mergetool;
        // Starts as Cancel, so the status stays Cancel unless OK is pressed.
        this.exitStatus = cancelString;
        setPreferredSize(new Dimension(500, 400));
        setResizable(true);

        //try to initialize the dialog
        try {

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            init();
            setContent(text);
            setLocationRelativeTo(mergetool.getFrame());
            pack();

        } catch (Exception e) {
            // A failure in init is only printed; the constructor still returns a dialog that may
            // be only partly built.
            e.printStackTrace();
        }

    } //end constructor


    /**
     * Initialization of the dialog and its GUI elements
     */
    private void init() throws Exception {

        // dialog and buttons
        textArea.setEditable(false);
        textScroller.setBorder(
                BorderFactory.createLineBorder(Color.blue, 2));
        buttonOK.setText(okString);
        buttonOK.setActionCommand(okString);
        buttonOK.addActionListener(this);
        // Pressing Enter triggers OK through the default button.
        this.getRootPane().setDefaultButton(this.buttonOK);

        // panels
        mainPanel.setLayout(new BorderLayout());

        //center box
        Box mainBox = Box.createVerticalBox();
        mainBox.add(textScroller);
        // Leaves a 10 px gap between the text and the button row.
        mainBox.add(Box.createVerticalStrut(10));

        mainPanel.add(mainBox, BorderLayout.CENTER);

        //buttons box
        Box horizontalBox = Box.createHorizontalBox();
        // Glue on both sides of the button keeps it horizontally centred.
        horizontalBox.add(Box.createGlue());
        horizontalBox.add(buttonOK);
        horizontalBox.add(Box.createGlue());

        mainPanel.add(horizontalBox, BorderLayout.SOUTH);

        //add main panel to dialog
        this.getContentPane().add(mainPanel);

        //set focus
        textArea.requestFocus();

    }


    /**
     * Manages action events
     * 
     * @param e
     */
    public void actionPerformed(ActionEvent e) {

        // Any command other than OK leaves both visibility and status unchanged.
        if (okString.equals(e.getActionCommand())) {
            setVisible(false);
            this.exitStatus = okString;
        } else {
            return;
        }

    }


    /**
     * @return Exit status of the dialog 
     */
    public String getExitStatus() {
        // Returns "OK" after OK was pressed, otherwise "Cancel".
        return this.exitStatus;
    }


    /**
     * 
     * Overriding of MTAbstractDialog method
     */
    protected void onDialogClose() {
        // Closing the window always counts as Cancel.
        setVisible(false);
        this.exitStatus = cancelString;
    }
    
    
    /**
     * Sets the content of this dialog's text area
     * 
     * @param text Text to set
     */
    public void setContent(String text) {
    	// Replaces any earlier text; the area stays read-only.
    	textArea.setText(text);
    }

} //end class
