package mergetool.action;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import mergetool.ui.MergeTool;

/**
 * Base of the actions that write the current document to a file the user chooses.
 */
public abstract class AbstractActionFile extends AbstractActionDefault {

    public AbstractActionFile(MergeTool mergeTool) {
        super(mergeTool);
    }

    /**
     * Asks for a file to write and returns its path, ending in the extension; null when cancelled.
     */
    public String saveDialog(String title, String extension, String description) {
        return saveDialog(mergeTool, title, extension, description);
    }

    /**
     * The same dialog for a caller that is no action, e.g. a document saved under a new name.
     */
    public static String saveDialog(MergeTool mergeTool, String title, String extension, String description) {
        JFileChooser chooser = new JFileChooser(mergeTool.getProjectManager().getProjectPath());
        chooser.setDialogTitle(title);
        chooser.setFileFilter(new FileNameExtensionFilter(description, extension));
        if (chooser.showSaveDialog(mergeTool) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        String path = chooser.getSelectedFile().getAbsolutePath();
        return path.endsWith("." + extension) ? path : path + "." + extension;
    }
}
