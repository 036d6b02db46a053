package mergetool.action;

import java.awt.Component;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;

import mergetool.core.AbstractDocument;
import mergetool.core.MTGraph;
import mergetool.ui.MergeTool;
import mergetool.util.Utilities;
import mergetool.util.gui.BarFactory;

/**
 * Base of every action. Its default NAME is the class name without the package, the key under
 * which MergeTool keeps it in its action maps and the name the bars read its texts by.
 */
public abstract class AbstractActionDefault extends AbstractAction {

    /** The MergeTool this action works on */
    protected MergeTool mergeTool;

    public AbstractActionDefault(MergeTool mergeTool) {
        this(mergeTool, null);
    }

    public AbstractActionDefault(MergeTool mergeTool, String name) {
        this(mergeTool, name, null);
    }

    public AbstractActionDefault(MergeTool mergeTool, String name, Icon icon) {
        super(name, icon);
        this.mergeTool = mergeTool;
        if (name == null) {
            putValue(NAME, Utilities.getClassNameWithoutPackage(getClass()));
        }
    }

    public MergeTool getMergeTool() {
        return mergeTool;
    }

    public void setMergeTool(MergeTool mergeTool) {
        this.mergeTool = mergeTool;
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    public AbstractDocument getCurrentDocument() {
        return mergeTool.getCurrentDocument();
    }

    public MTGraph getCurrentGraph() {
        return mergeTool.getCurrentGraph();
    }

    /**
     * Applies the attributes to the selection of the current document.
     */
    public void setSelectionAttributes(Map map) {
        AbstractDocument doc = getCurrentDocument();
        if (doc != null) {
            doc.setSelectionAttributes(map);
        }
    }

    /**
     * Enabled exactly when a document is open.
     */
    public void update() {
        setEnabled(mergeTool != null && getCurrentDocument() != null);
    }

    /**
     * The component that stands for this action in a tool bar; BarFactory calls it.
     */
    public Component createToolComponent(String actionCommand) {
        return getToolComponent(actionCommand);
    }

    /**
     * Builds the tool bar component: a button bound to this action.
     */
    protected Component getToolComponent(String actionCommand) {
        JButton b = new JButton(this);
        BarFactory.fillToolbarButton(b, getName(), actionCommand);
        return b;
    }
}
