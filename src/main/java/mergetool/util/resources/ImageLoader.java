package mergetool.util.resources;

import java.net.URL;

import javax.swing.ImageIcon;

import mergetool.util.gui.ImageIconBean;

/**
 * Loads the program's icons from the images folder beside this class on the classpath.
 */
public class ImageLoader {

    /**
     * Returns the icon of that file name, or null when there is no such image.
     */
    public static ImageIcon getImageIcon(String name) {
        if (name == null) {
            return null;
        }
        URL url = ImageLoader.class.getResource("images/" + name);
        return url == null ? null : new ImageIconBean(url);
    }
}
