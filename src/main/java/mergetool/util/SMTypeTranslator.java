package mergetool.util;

public class SMTypeTranslator {
  // State Machine Names
  public static final String STATE = "State";
  public static final String TRANSITION = "Transition";
  public static final String GENERALIZATION_EDGE = "Generalization";
  public static final String SIMILARITY_EDGE = "Similarity";

  /**
   * Renames the two ERD types that state machines reuse: Attribute becomes State and DirectedLink
   * becomes Transition. Every other type is returned unchanged, and null throws.
   */
  public static String translate(String erdType) {
    if (erdType.equals(ERDTypeAssigner.ERD_ELLIPSE)) {// accept State if Attribute is given
      return STATE;
    }
    if (erdType.equals(ERDTypeAssigner.ERD_SOLID_DIRECTED_EDGE)) {// accept Transition if
      // DirectedLink is
      // given
      return TRANSITION;
    }
    return erdType;
  }
}
