/*
 * Menu action that saves the open project through the project manager, then gives focus back to
 * the main window and refreshes it. It is enabled only while the project manager reports an open
 * project.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.MergeTool;

/**
 * <p>Description: Save Project Action.</p>
 **/
public class FileSaveProject extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public FileSaveProject(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        // Any exception from saving is printed and swallowed, so the focus and refresh calls below
        // still run after a failed save.
        try {
            // Save the current project
            mergeTool.getProjectManager().saveProject();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mergeTool.grabFocus();
        mergeTool.update();
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        if (getMergeTool().getProjectManager().isAProjectOpen()) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
}
