/*
 * Base for the tool's dialogs that makes the Escape key call a subclass hook. Each constructor
 * passes straight through to the matching JDialog constructor. createRootPane adds a window-wide
 * Escape binding that runs onDialogClose.
 */
package mergetool.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class MTAbstractDialog extends JDialog {

	public MTAbstractDialog() throws HeadlessException {
		super();
	}

	public MTAbstractDialog(Frame owner) throws HeadlessException {
		super(owner);
	}

	public MTAbstractDialog(Frame owner, boolean modal) throws HeadlessException {
		super(owner, modal);
	}

	public MTAbstractDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title);
	}

	public MTAbstractDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public MTAbstractDialog(Frame owner, String title, boolean modal,
			GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public MTAbstractDialog(Dialog owner) throws HeadlessException {
		super(owner);
	}

	public MTAbstractDialog(Dialog owner, boolean modal)
			throws HeadlessException {
		super(owner, modal);
	}

	public MTAbstractDialog(Dialog owner, String title) throws HeadlessException {
		super(owner, title);
	}

	public MTAbstractDialog(Dialog owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
	}

	public MTAbstractDialog(Dialog owner, String title, boolean modal,
			GraphicsConfiguration gc) throws HeadlessException {
		super(owner, title, modal, gc);
	}
	
	@Override
	protected JRootPane createRootPane() {
        // JDialog calls createRootPane during its own construction, so the binding exists before
        // subclass constructors run. onDialogClose fires only later, on a key press.
        JRootPane pane = super.createRootPane();

        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
        pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");

        pane.getActionMap().put("escPressed", new AbstractAction("escPressed") {
                public void actionPerformed(ActionEvent actionEvent) {
                        MTAbstractDialog.this.onDialogClose();
                }
        });
        return pane;
	}
	
	/**
	 * Called on Escape. The subclasses shown here hide the dialog and record cancelString as their
	 * result.
	 */
	protected abstract void onDialogClose();
}
