/*
 * Maps an annotation name from AnnotationSet to the Color used to draw it, and any unmatched
 * string falls back to yellow.
 */
package mergetool.util;

import java.awt.Color;

public class AnnotationColorAssigner {

  public static final Color costumBlue = new Color(110, 145, 255);

  /**
   * Because equals is called on the argument, a null annotationType throws NullPointerException
   * instead of reaching the yellow fallback.
   */
  public static Color getColorForAnnotation(String annotationType) {
    // Each state name shares a color with a plain color name: proposed and default give white, and
    // confirmed and blue give costumBlue.
    if (annotationType.equals(AnnotationSet.PROPOSED)) {
      return Color.WHITE;
    } else if (annotationType.equals(AnnotationSet.CONFIRMED)) {
      return costumBlue;
    } else if (annotationType.equals(AnnotationSet.REPUDIATED)) {
      return Color.MAGENTA;
    } else if (annotationType.equals(AnnotationSet.DISPUTED)) {
      return Color.RED;
    } else if (annotationType.equals(AnnotationSet.DEFAULT)) {
      return Color.WHITE;
    } else if (annotationType.equals(AnnotationSet.BLUE)) {
      return costumBlue;
    } else if (annotationType.equals(AnnotationSet.MAGENTA)) {
      return Color.MAGENTA;
    } else if (annotationType.equals(AnnotationSet.RED)) {
      return Color.RED;
    } else {
      // default to unknown
      return Color.YELLOW;
    }
  }
}
