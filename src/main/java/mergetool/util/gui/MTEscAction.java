package mergetool.util.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * This class is used for pressing the ESC key on an GUI component to close an GUI window.
 * 
 */
public class MTEscAction extends AbstractAction {
  /**
   * When set, ESC clicks this button instead of closing any window.
   */
  JButton button = null;

  /**
   * default constructor
   */
  public MTEscAction() {
  }

  /**
   * constructor with given button
   * 
   * @param button
   *            The button which is pressed
   */
  public MTEscAction(JButton button) {
    this.button = button;
  }

  /**
   * This method handles the pressing of the ESC key.
   * <P>
   * IF a button is given for pressing (constructor) THEN that button is pushed ELSE
   * 
   * <PRE>
   * IF the identified (by the class of the event source) container is of type JInternalFrame THEN
   * the identified parent is disposed ELSE the identified container parent is identified again by
   * its class (which must be of type Window) and is disposed
   * </PRE>
   * 
   * </P>
   */
  public void actionPerformed(ActionEvent e) {
    System.out.println(e.getSource().getClass());
    if (button != null) {
      button.doClick();
    } else {
      try {
        // An enclosing internal frame is closed first and the method returns, so ESC inside a
        // desktop pane leaves the outer window open.
        JInternalFrame jif = (JInternalFrame) SwingUtilities.getAncestorOfClass(
            JInternalFrame.class, (Component) e.getSource());
        if (jif != null) {
          jif.dispose();
          return;
        }
      } catch (Exception ex1) {
        System.err.println(ex1);
      }

      try {
        Window w = (Window) SwingUtilities.getAncestorOfClass(Window.class, (Component) e
            .getSource());
        // A source with no window ancestor is ignored.
        if (w == null) {
          return;
        }
        w.dispose();
      } catch (Exception ex) {
        System.err.println(ex);
      }
    }
  }

}
