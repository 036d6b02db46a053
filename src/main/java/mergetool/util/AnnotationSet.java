/*
 * Holds the string keys for annotation states and plain colors, which AnnotationColorAssigner
 * compares with equals.
 */
package mergetool.util;

public interface AnnotationSet {

  public static final String PROPOSED = "proposed";

  public static final String CONFIRMED = "confirmed";

  /**
   * The key for REPUDIATED is "refuted", so callers must pass that spelling.
   */
  public static final String REPUDIATED = "refuted";

  public static final String DISPUTED = "disputed";

  public static final String DEFAULT = "default";

  public static final String BLUE = "blue";

  public static final String MAGENTA = "magenta";

  public static final String RED = "red";
}
