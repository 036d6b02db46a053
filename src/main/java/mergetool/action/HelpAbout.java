/*
 * Action that opens the About dialog, titled with the program name, over the main window as owner.
 * Its update override is empty, so nothing here ever changes its enabled state.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.AboutDialog;
import mergetool.ui.MergeTool;

/**
 * <p>Description: About Action.</p>
 **/
public class HelpAbout extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public HelpAbout(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        AboutDialog dialog = new AboutDialog(mergeTool, "About TReMer+", true);
        // Passing a null component makes Swing centre the dialog on the screen rather than over
        // the main window.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {

    }
}
