package mergetool.util;

public class MTConstants {

  /**
   * This field determines the "Entity Relationship Diagrams" type of merge tool.
   */
  public static final String TYPE_ERD = "Entity Relationship Diagrams";

  /**
   * This field determines the "State Machines" type of merge tool.
   */
  public static final String TYPE_SM = "State Machines";

  /**
   * Diagram category names, kept as plain strings like the tool types above.
   */
  public static final String DIAGRAM_STRUC = "Structural";

  public static final String DIAGRAM_BEHAV = "Behavioural";

}
