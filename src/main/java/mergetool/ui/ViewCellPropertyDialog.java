package mergetool.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mergetool.core.MTGraph;
import mergetool.core.MTUserObject;
import mergetool.util.AnnotationColorAssigner;
import mergetool.util.SMTypeTranslator;

import org.jgraph.graph.DefaultGraphCell;

/**
 * 
 *  Dialog to view component attributes
 * 
 */
public class ViewCellPropertyDialog extends MTAbstractDialog implements ActionListener {

    /**
     * Reference to MergeTool
     */
    MergeTool mergetool;
    
    /**
     * Reference to graph
     */
    MTGraph graph;
    
    /**
     * Cell being edited
     */
    DefaultGraphCell cell;
    
    /**
     * Dialog exit status
     */
    String exitStatus;

    /**
     * GUI components
     */
    JPanel mainPanel = new JPanel();
    JLabel uidLabel = new JLabel();
    JLabel typeLabel = new JLabel();
    JLabel nameLabel = new JLabel();
    JTextField name = new JTextField();
    JLabel annotationLabel = new JLabel();
    /**
     * The two sets correspond by position, for example "confirmed" and "blue". getFaceAnnotation
     * and translateAnnotationBackward depend on this pairing, so change all of them together.
     */
    Object[] knowledgeSet = new Object[]{"proposed", "confirmed", "refuted", "disputed"};
    Object[] genericSet = new Object[]{"default", "blue", "magenta", "red"};
    JComboBox combo;
    JLabel annotationColorLabel = new JLabel();
    JButton buttonCancel = new JButton();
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
     * @param title Title of the dialog
     * @param modal
     * @param graph Reference to graph
     * @param cell Cell being edited
     */
    public ViewCellPropertyDialog(MergeTool mergetool, String title, boolean modal, MTGraph graph, DefaultGraphCell cell) {

        super(mergetool.getFrame(), title, modal);
        this.mergetool = mergetool;
        this.graph = graph;
        this.cell = cell;
        this.exitStatus = cancelString;
        
        //initialization of the annotation combo box
        Object[] data;
        // Only "Knowledge" selects the knowledge names; every other value shows the generic set.
        if (mergetool.getProjectManager().getColorInterpretation().equals("Knowledge")) {
        	data = knowledgeSet;
        } else {
        	data = genericSet;
        }
        // The combo is built here, before init, because init configures it and adds it to the
        // panel.
        this.combo = new JComboBox(data);        
        
        // The size is fixed because the null layout places every component at an absolute
        // position.
        setPreferredSize(new Dimension(260, 245));
        setMaximumSize(new Dimension(260, 245));
        setResizable(false);

        //try to initialize the dialog
        try {

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            init();
            setLocationRelativeTo(mergetool.getFrame());
            pack();

        } catch (Exception e) {
            e.printStackTrace();
        }

    } //end constructor


    /**
     * Initialization of the dialog and its GUI elements
     */
    private void init() throws Exception {

        // With no layout manager, each component is shown only where its setBounds puts it.
        mainPanel.setLayout(null);
        
        //get cell attributes 
		MTUserObject userObjectAttributes = (MTUserObject)this.cell.getUserObject();
		Object uid = userObjectAttributes.getProperty("uid");
		// A missing widgetType throws here. The constructor catches the exception, so the dialog
		// is left partly built.
		String type = userObjectAttributes.getProperty("widgetType").toString();

		//uid
        this.uidLabel.setText("Uid: "+uid);
        this.uidLabel.setBounds(new Rectangle(30, 25, 150, 25));

        //prepare a cleaner type name
        boolean isERD = mergetool.getProjectManager().getProjectType().equals("Entity Relationship Diagrams");
        String newType;
        // ERD types are shown as stored; other project types are translated first.
        if(isERD)
            newType = type;
        else
            newType = SMTypeTranslator.translate(type);
        
        //type (cannot be modified)
        this.typeLabel.setText("Type: <"+newType+">");
        this.typeLabel.setBounds(new Rectangle(30, 60, 200, 25));
        
        //name
        if (newType.equals("Transition"))
        	this.nameLabel.setText("Label: ");
        else
        	this.nameLabel.setText("Name: ");
        
        this.nameLabel.setBounds(new Rectangle(30, 95, 50, 25));
        // A missing value shows as an empty field rather than "null".
        this.name.setText((userObjectAttributes.getProperty("value")==null ? "" : userObjectAttributes.getProperty("value").toString()));
        this.name.setBounds(new Rectangle(80, 95, 100, 25));

        //annotations
        this.annotationLabel.setText("Annotation: ");
        this.annotationLabel.setBounds(new Rectangle(30, 130, 80, 25));
 
        //set combo box properties
        this.combo.setMaximumRowCount(4);
        this.combo.setEditable(false);
        this.combo.setBounds(new Rectangle(120, 130, 110, 25));
        // A missing annotation defaults to "proposed". Stored annotations use the knowledge names.
        String annotationString = (userObjectAttributes.getProperty("annotation")==null ? "proposed" : (String)userObjectAttributes.getProperty("annotation"));
        if (mergetool.getProjectManager().getColorInterpretation().equals("Generic"))
        {
        	// In Generic mode the combo holds face names, so the stored name is mapped first, for
        	// example "refuted" to "magenta".
        	this.combo.setSelectedItem(getFaceAnnotation(annotationString));
        }
        else
        {
            this.combo.setSelectedItem(annotationString);        	
        }
        this.combo.addItemListener(
                new ItemListener() {                
                    public void itemStateChanged(ItemEvent itemEvent)
                    {
                    	// Keeps the colour strip in step with the current combo item.
                    	annotationColorLabel.setBackground(AnnotationColorAssigner.getColorForAnnotation(combo.getSelectedItem().toString()));
                    }
                });
        
        // A strip 258 px wide across the top of the 260 px dialog shows the annotation colour.
        this.annotationColorLabel.setBounds(new Rectangle(1, 1, 258, 18));
        this.annotationColorLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        this.annotationColorLabel.setOpaque(true);
        this.annotationColorLabel.setBackground(AnnotationColorAssigner.getColorForAnnotation(annotationString));
        
        
        //cancel and OK buttons
        this.buttonOK.setBounds(new Rectangle(35, 175, 85, 30));
        this.buttonOK.setText(okString);
        this.buttonOK.setActionCommand(okString);
        this.buttonOK.addActionListener(this);
        this.getRootPane().setDefaultButton(this.buttonOK);        
        this.buttonCancel.setBounds(new Rectangle(135, 175, 85, 30));
        this.buttonCancel.setText(cancelString);
        this.buttonCancel.setActionCommand(cancelString);
        this.buttonCancel.addActionListener(this);

        //add to main panel
        mainPanel.add(uidLabel);
        mainPanel.add(nameLabel);
        mainPanel.add(name);
        mainPanel.add(typeLabel);
        mainPanel.add(annotationColorLabel);
        mainPanel.add(this.annotationLabel);
        mainPanel.add(this.combo);
        mainPanel.add(this.buttonOK);
        mainPanel.add(this.buttonCancel);

        //add main panel to dialog
        this.getContentPane().add(mainPanel);

        //set focus
        name.requestFocus();

    }


    /**
     * Manages action events
     * 
     * @param e
     */
    public void actionPerformed(ActionEvent e) {

        // Unknown commands are ignored and the dialog stays open.
        if (okString.equals(e.getActionCommand())) {
            setVisible(false);
            this.exitStatus = okString;
        } else if (cancelString.equals(e.getActionCommand())) {
            setVisible(false);
            this.exitStatus = cancelString;
        } else {
            return;
        }

    }


    /**
     * @return Exit status of the dialog 
     */
    public String getExitStatus() {
        return this.exitStatus;
    }


    /**
     * @return Name of the cell being edited
     */
    public String getComponentName() {
        // Returns the field text even after Cancel, so callers check getExitStatus first.
        return name.getText();
    }
    
    /**
     * @return Annotation of the cell being edited
     */
    public String getAnnotation() {
    	// Always returns a knowledge name. A face such as "red" becomes "disputed", and knowledge
    	// names pass through unchanged.
    	return this.translateAnnotationBackward(this.combo.getSelectedItem().toString());
    }


    /**
     * 
     * Overriding of MTAbstractDialog method
     */
    protected void onDialogClose() {
        setVisible(false);
        this.exitStatus = cancelString;
    }
    
    /**
     * Translates a generic annotation to a knowledge one 
     * 
     * @param face Generic annotation
     * @return Knowledge annotation
     */
    protected String translateAnnotationBackward(String face)
    {
    	// Input that matches no face name is returned unchanged, so knowledge names map to
    	// themselves.
    	if (face.equals("default"))
    		return "proposed";
    	if (face.equals("blue"))
    		return "confirmed";
    	if (face.equals("magenta"))
    		return "refuted";
    	if (face.equals("red"))
    		return "disputed";    	
    	return face;
    }
    
    
    /**
     * Translates a knowledge annotation to a generic one 
     * 
     * @param real Knowledge annotation
     * @return Generic annotation
     */
    protected String getFaceAnnotation(String real)
    {
    	// This is the inverse of translateAnnotationBackward. Unknown names are returned
    	// unchanged.
    	if (real.equals("proposed"))
    		return "default";
    	if (real.equals("confirmed"))
    		return "blue";
    	if (real.equals("refuted"))
    		return "magenta";
    	if (real.equals("disputed"))
    		return "red";    	
    	return real;
    }    
    
    

} //end class
