package mergetool.util.gui;

import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

/*
 * This class is a bean. It extends javax.swing.ImageIcon class. It is useful for quick modification
 * of an icon displayed on a control (like JLabel) instead finding that particular label and
 * setting the image again. The changes never needs to be saved. It is obvious what is the current
 * image displayed.
 */

public class ImageIconBean extends ImageIcon {

  /** internal name of the image */
  private String filename = null;

  /** Constructor */
  public ImageIconBean() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param filename the name of the image file.
   */
  public ImageIconBean(String filename) {
    super(filename);
    this.filename = filename;
  }

  /**
   * Constructor.
   * 
   * @param filename the name of the image file.
   * @param description an optional description used as a short screen tip.
   */
  public ImageIconBean(String filename, String description) {
    super(filename, description);
    this.filename = filename;
  }

  /**
   * Constructor.
   * 
   * @param location the URL of the image file.
   */
  public ImageIconBean(URL location) {
    super(location);
    // URL constructors store the external form, so getFileName returns a URL string here but the
    // name as given from the String constructors.
    filename = location.toExternalForm();
  }

  /**
   * Constructor.
   * 
   * @param location the URL of the image file.
   * @param description an optional description used as a short screen tip.
   */
  public ImageIconBean(URL location, String description) {
    super(location, description);
    filename = location.toExternalForm();
  }

  /**
   * Gets the image file name.
   * 
   * @return the filename.
   */
  public String getFileName() {

    return filename;
  }

  /**
   * Sets the image.
   * 
   * @param filename the image file.
   */
  public void setFileName(String filename) {
    // A string that is not a valid URL is treated as a file path, so "icons/a.png" becomes a file:
    // URL. If that conversion also fails, the method returns and leaves the name and image
    // unchanged.
    URL loadableName;
    try {
      try {
        loadableName = new URL(filename);
      } catch (MalformedURLException ex) {
        loadableName = new File(filename).toURL();
      }
      this.filename = loadableName.toExternalForm();
    } catch (Exception ex) {
      return;
    }
    // An existing description is kept. A missing one takes the name as passed in, not the
    // converted URL.
    if (getDescription() == null) {
      setDescription(filename);
    }
    setImage(Toolkit.getDefaultToolkit().getImage(loadableName));
  }

}
