/*
 * Converts integer shape codes for nodes and edges into entity-relationship element names, and
 * tests whether a name is the undirected link. Codes 0 to 2 are node shapes and codes 3 to 7 are
 * edge styles, and getWidgetType maps each code to one of the name constants.
 */
package mergetool.util;

public class ERDTypeAssigner {
  public static final int NODE_RECTANGLE = 0;
  public static final int NODE_ELLIPSE = 1;
  public static final int NODE_RHOMBUS = 2;

  /**
   * Edge codes continue after the node codes, so each shape has its own int and the switch can
   * tell them apart.
   */
  public static final int EDGE_SOLID_UNDIRECTED = 3;
  public static final int EDGE_SOLID_DIRECTED = 4;
  public static final int EDGE_SOLID_DIAMOND_HEAD = 5;
  public static final int EDGE_SOLID_TRIANGULAR_TAIL = 6;
  public static final int EDGE_DASHED_SIMPLE_TAIL = 7;

  // Entity Relationship Names
  public static final String ERD_RECTANGLE = "Entity";
  public static final String ERD_ELLIPSE = "Attribute";
  public static final String ERD_RHOMBUS = "Relationship";

  public static final String ERD_SOLID_UNDIRECTED_EDGE = "Link";
  public static final String ERD_SOLID_DIRECTED_EDGE = "DirectedLink";
  public static final String ERD_SOLID_DIAMOND_HEAD_EDGE = "Aggregation";
  public static final String ERD_SOLID_TRIANGULAR_TAIL_EDGE = "Generalization";
  public static final String ERD_DASHED_SIMPLE_TAIL = "Similarity";

  /**
   * Returns null for any code outside 0 to 7. For example, getWidgetType(8) returns null.
   */
  public static String getWidgetType(int visualType) {
    switch (visualType) {
      case NODE_RECTANGLE:
        return ERD_RECTANGLE;
      case NODE_ELLIPSE:
        return ERD_ELLIPSE;
      case NODE_RHOMBUS:
        return ERD_RHOMBUS;
      case EDGE_SOLID_UNDIRECTED:
        return ERD_SOLID_UNDIRECTED_EDGE;
      case EDGE_SOLID_DIRECTED:
        return ERD_SOLID_DIRECTED_EDGE;
      case EDGE_SOLID_DIAMOND_HEAD:
        return ERD_SOLID_DIAMOND_HEAD_EDGE;
      case EDGE_SOLID_TRIANGULAR_TAIL:
        return ERD_SOLID_TRIANGULAR_TAIL_EDGE;
      case EDGE_DASHED_SIMPLE_TAIL:
        return ERD_DASHED_SIMPLE_TAIL;
      default:
        return null;
    }
  }

  /**
   * Only "Link" counts as undirected, so "Similarity" and every other name return false. A null
   * type throws NullPointerException.
   */
  public static boolean isUndirected(String type) {
    if (type.equals(ERD_SOLID_UNDIRECTED_EDGE)) {
      return true;
    } else {
      return false;
    }
  }
}
