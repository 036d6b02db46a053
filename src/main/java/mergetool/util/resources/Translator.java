package mergetool.util.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the program's texts and settings from the MergeTool properties bundle.
 */
public class Translator {

    protected static ResourceBundle bundle = ResourceBundle.getBundle("mergetool.util.resources.MergeTool");

    /**
     * Returns the text stored under the key, or null when the bundle has none.
     */
    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
